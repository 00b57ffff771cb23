// Stand-in for the Xiaomi MiPush SDK (not on Maven Central): the result of a MiPushClient command.
// a = command, b = resultCode and d = commandArguments are the minified field names some callers read.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    public String a;
    public long b;
    public List<String> d;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.a = command;
        this.d = commandArguments;
        this.b = resultCode;
    }

    public String getCommand() {
        return a;
    }

    public List<String> getCommandArguments() {
        return d;
    }

    public long getResultCode() {
        return b;
    }
}
