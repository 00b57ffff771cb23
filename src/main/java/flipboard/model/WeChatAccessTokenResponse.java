package flipboard.model;

/** WeChat's answer to the OAuth code exchange (errcode is set on failure). */
public class WeChatAccessTokenResponse {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public int errcode;
    public String errmsg;
}
