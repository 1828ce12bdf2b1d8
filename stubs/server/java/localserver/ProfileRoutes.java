/* The local server's school search of the older profile screens (goal university by name). */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ProfileRoutes {

    static void register(final LocalServer server) {
        // universities (schools of type 1) whose name holds schoolName, as {schoolId, schoolName, provinceId, type}
        server.route("/appLoad/loadSchools", request -> {
            String name = request.param("schoolName") == null ? "" : request.param("schoolName").trim();
            JSONArray found = new JSONArray();
            for (Object o : server.list("schools")) {
                JSONObject school = (JSONObject) o;
                if (school.getIntValue("type") == 1 && school.getString("name").contains(name)) {
                    JSONObject row = new JSONObject();
                    row.put("schoolId", school.getIntValue("id"));
                    row.put("schoolName", school.getString("name"));
                    row.put("provinceId", school.getIntValue("areaId"));
                    row.put("type", 1);
                    found.add(row);
                }
            }
            return found;
        });
    }
}
