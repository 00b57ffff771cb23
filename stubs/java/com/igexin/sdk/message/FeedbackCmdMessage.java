// Stand-in for the Getui push SDK (com.igexin, not on Maven Central): the result of a feedback
// command.
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
    public FeedbackCmdMessage() {
        super(10006);
    }
}
