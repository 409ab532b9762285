/*
 * Turns a JSON network response for a splash campaign request into calls to three abstract
 * callbacks. onSuccess uses mode field a to choose a path: b hands parsing to a d$a task on a
 * worker executor, while the list-and-JSON a parses inline and delivers the frame list. On both
 * paths status 1 counts as success, and the request time is recorded before parsing with the
 * stored unit id. A non-1 status, an empty frame result or a network error each go to a(int,
 * String). a(String) should be called before a response arrives, because both paths read the unit
 * id.
 */
package com.mbridge.msdk.splash.request;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.tools.o0;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.tracker.network.h;

import java.util.List;

import org.json.JSONObject;

public abstract class d extends com.mbridge.msdk.foundation.same.net.c<JSONObject> {
    private static final String c = "d";
    // unit id passed to the campaign parser
    private String b_3;
    // 0: parse the campaign unit on a worker thread, 1: parse frames inline
    private int a;

    public d() {
    }

    // lets the parsing task read the unit id
    static String access$10400(d request) {
        return request.b_3;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onSuccess(com.mbridge.msdk.foundation.same.net.e<JSONObject> response) {
        super.onSuccess(response);
        if(response != null) {
            com.mbridge.msdk.foundation.same.net.toolbox.a_2 networkResponse;
            // Values of a other than 0 or 1 leave the response unhandled, so no callback fires.
            if((networkResponse = response.b) != null) {
                if(this.a == 0) {
                    this.b(networkResponse.b, response.c);
                } else if(this.a == 1) {
                    this.a(networkResponse.b, response.c);
                }
            }

        }
    }

    public void a(String unitId) {
        this.b_3 = unitId;
    }

    private void a(List<h> list, JSONObject object) {
        // optInt yields 0 when "status" is absent, so such a response takes the error path with
        // code 0.
        int status = object.optInt("status");
        if(1 == status) {
            this.calcRequestTime(System.currentTimeMillis());
            com.mbridge.msdk.foundation.entity.b unit;
            // Only the exact version "v5" picks the v5 parser; any other value, including a
            // missing one, uses the default parser.
            if("v5".equals(object.optString("version"))) {
                unit = com.mbridge.msdk.foundation.entity.b.parseV5CampaignUnit(object.optJSONObject("data"), this.b_3);
            } else {
                unit = com.mbridge.msdk.foundation.entity.b.parseCampaignUnit(object.optJSONObject("data"), this.b_3);
            }

            // A successful status can still fail here. For example, status 1 with a "data" that
            // yields no frames calls a(1, msg), using the unit's message if it is non-empty and
            // the response's "msg" otherwise.
            if(unit == null || unit.getListFrames() == null || unit.getListFrames().size() <= 0) {
                String msg = null;
                if(unit != null) {
                    msg = unit.getMsg();
                }

                if(TextUtils.isEmpty(msg)) {
                    msg = object.optString("msg");
                }

                this.a(status, msg);
                return;
            }

            List<Frame> frames;
            this.a(frames = unit.getListFrames());
            // The frame count is saved only after the frames have been delivered.
            this.saveRequestTime(frames.size());
        } else {
            this.a(status, object.optString("msg"));
        }

    }

    private void b(List<h> list, JSONObject object) {
        int status;
        if((status = object.optInt("status")) == 1) {
            // The request time is taken here on the calling thread, before the parse task is
            // queued.
            this.calcRequestTime(System.currentTimeMillis());
            String version = object.optString("version");
            d$a task = new d$a(this, version, object, list, status);
            com.mbridge.msdk.foundation.same.threadpool.a_2.b().execute(task);
        } else {
            this.a(status, object.optString("msg"));
        }
    }

    @Override
    public void onError(com.mbridge.msdk.foundation.same.net.exception.a_2 error) {
        o0.b(c, "errorCode = " + error.a);
        // The network error is reported through the same callback as a failed status, with a
        // message the utility derives from the error.
        this.a(error.a, com.mbridge.msdk.foundation.same.net.utils.a_2.a(error));
    }

    public abstract void a(List<Frame> frames);

    public abstract void a(List<h> list, CampaignUnit unit);

    public abstract void a(int code, String msg);
}
