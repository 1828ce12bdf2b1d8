/* The local server's user profile and upload-token paths (see LocalServer). */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class UserRoutes {

    /** Profile fields a user may change through /userApp/updateAppUserDetailInfo. */
    static final String[] PROFILE = {"sex", "qq", "email", "goalSchool", "presentSchool", "examYear", "provinceId",
            "areaName", "headImageUrl", "wenLike"};

    static void register(final LocalServer server) {
        // the logged-in user's details, without the password
        server.route("/userApp/getUserDetailInfo", request -> {
            JSONObject user = (JSONObject) request.user().clone();
            user.remove("password");
            user.remove("device");
            // the stored codes and ids as the profile screens show them: sex, subject, goal school, exam province
            label(user, "sex", "1", "男", "2", "女");
            label(user, "wenLike", "0", "文科", "1", "理科", "2", "文理科", "-1", "");
            JSONObject school = find(server, "schools", user.getString("goalSchool"));
            if (school != null) {
                user.put("goalSchool", school.getString("name"));
            }
            JSONObject province = find(server, "areas", user.getString("provinceId"));
            if (province != null) {
                user.put("areaName", province.getString("areaName"));
            }
            return user;
        });
        server.route("/userApp/updateAppUserDetailInfo", request -> {
            JSONObject user = request.user();
            for (String field : PROFILE) {
                if (request.param(field) != null) {
                    user.put(field, request.param(field));
                }
            }
            return null;
        });
        // a token and a fresh key for one upload (the upload stand-in stores the bytes under the key)
        server.route("/appQiNiu/uploadToken", request -> {
            request.user();
            JSONObject token = new JSONObject();
            token.put("uploadToken", UUID.randomUUID().toString());
            token.put("key", "upload/" + UUID.randomUUID() + ".jpg");
            return token;
        });
    }

    /** Replaces a stored code by its text, given as code, text pairs; other values stay. */
    private static void label(JSONObject user, String field, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].equals(user.getString(field))) {
                user.put(field, pairs[i + 1]);
            }
        }
    }

    /** The row of a list of the data with the given id, or null. */
    static JSONObject find(LocalServer server, String key, String id) {
        for (Object o : server.list(key)) {
            if (id != null && id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
