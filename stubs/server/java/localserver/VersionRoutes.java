/* The local server's app-version path (see LocalServer). */
package localserver;

import com.alibaba.fastjson.JSONObject;

class VersionRoutes {

    static void register(final LocalServer server) {
        // code 0 with the newest versionNum and its download entries when the app's version is older; else code 1, no data
        server.route("/userApp/validateAppVersionUpdateOrNot", request -> {
            String appVersion = request.require("appVersion");
            JSONObject newest = null;
            for (Object o : server.list("appVersions")) {
                JSONObject version = (JSONObject) o;
                if (version.getString("platform").equals(request.param("platform"))
                        && (newest == null || compare(version.getString("versionNum"), newest.getString("versionNum")) > 0)) {
                    newest = version;
                }
            }
            if (newest == null || compare(newest.getString("versionNum"), appVersion) <= 0) {
                throw new LocalServer.Reply(1, "您的软件已经是最新版本");
            }
            throw new LocalServer.Reply(0, "发现新版本", newest.getJSONArray("downloads")).with("versionNum", newest.getString("versionNum"));
        });
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
