/*
 * Flap object result whose payload is a ShowLessResult.
 */
package flipboard.model.flapresponse

import flipboard.model.FlapObjectResult

class ShowLessResponse : FlapObjectResult<ShowLessResult>()
