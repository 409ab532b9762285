/*
 * Parses a splash campaign response off the calling thread for d. It uses the v5 parser when the
 * captured version is "v5" and the default parser otherwise. Each parser gets the response's
 * "data" object and the request's unit id, and the result is posted on as a d$a$a.
 */
package com.mbridge.msdk.splash.request;

import com.mbridge.msdk.foundation.entity.CampaignUnit;

import java.util.List;

import org.json.JSONObject;

class d$a implements Runnable {
    final JSONObject val$b;
    final List val$c;
    final String val$a;
    final int val$d;
    final d this$0;

    d$a(d request, String version, JSONObject response, List list, int status) {
        this.this$0 = request;
        this.val$a = version;
        this.val$b = response;
        this.val$c = list;
        this.val$d = status;
    }

    @Override
    public void run() {
        CampaignUnit unit;
        if("v5".equals(this.val$a)) {
            unit = com.mbridge.msdk.foundation.entity.b.parseV5CampaignUnit(this.val$b.optJSONObject("data"), d.access$10400(this.this$0));
        } else {
            unit = com.mbridge.msdk.foundation.entity.b.parseCampaignUnit(this.val$b.optJSONObject("data"), d.access$10400(this.this$0));
        }

        com.mbridge.msdk.foundation.same.threadpool.a_2.c().post(new d$a$a(this, unit));
    }
}
