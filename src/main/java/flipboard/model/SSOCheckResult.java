package flipboard.model;

/**
 * Result schema for the SSO check request
 */
public class SSOCheckResult extends FlapObjectResult {
    /**
     * Whether the account looked up by the SSO check is already present.
     */
    public boolean exists;
}
