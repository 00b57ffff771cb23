/*
 * Runs one step of a chain of nodes over a shared data object. a() starts the step, and d() times
 * the subclass's a(T). d() then reports a nonzero code to the listener, hands off to the linked
 * next node, or reports success at the chain's end. b() and c() export the name, code and cost as
 * JSON.
 */
package com.vivo.push.restructure.a.a;

import com.vivo.push.restructure.a.a_2;
import com.vivo.push.util.t;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件节点 责任链调用 可以指定下一个节点 和异步调用
 */
abstract class a<T> {
    private String b_3;
    protected T a_3;
    private i e;
    private a g_3;
    private boolean f;
    /**
     * c and d_3 stay -1 until d() runs, so b() on a node that never ran reports code -1 and cost
     * -1.
     */
    private long c = -1;
    private int d_3 = -1;

    public a(String name, a_2 data, j listener) {
        f = false;
        this.b_3 = name;
        this.a_3 = (T) data;
        this.e = listener;
    }

    /**
     * 执行事件
     */
    public final void a() {
        // When f is true the node is wrapped in a new b and passed to execute; otherwise d() runs
        // on the calling thread.
        if (f) {
            com.vivo.push.util.g.a().execute(new b(this));
        } else {
            d();
        }
    }

    final void d() {
        long currentTimeMillis = System.currentTimeMillis();
        d_3 = a(a_3);
        c = System.currentTimeMillis() - currentTimeMillis;
        // A nonzero code stops the chain here. For example, with nodes A→B, if A returns 3 the
        // listener gets (A, data, 3) and B never runs.
        if (d_3 != 0) {
            if (this.e != null) {
                this.e.a(this, a_3, d_3);
            }
        } else if (this.g_3 != null) {
            this.g_3.a();
        } else if (this.e != null) {
            this.e.a(a_3);
        }
    }

    protected abstract int a(T data);

    public synchronized String b() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("name", b_3);
            jSONObject.put("code", d_3);
            jSONObject.put("cost", c);
        } catch (Exception th) {
            t.a("AbstractMessageNodeMoni", th);
        }
        return jSONObject.toString();
    }

    public final void a(a messageNode) {
        // A request to link a node to itself is ignored.
        if (this != messageNode) {
            this.g_3 = messageNode;
        }
    }

    public final void a(long cost) {
        this.c = cost;
    }

    public final JSONArray c() {
        a messageNode = this;
        JSONArray jSONArray = new JSONArray();
        try {
            while (messageNode != null) {
                jSONArray.put(messageNode.b());
                messageNode = messageNode.g_3;
            }
        } catch (Exception e) {
            t.a("AbstractMessageNodeMoni", e);
        }
        return jSONArray;
    }
}
