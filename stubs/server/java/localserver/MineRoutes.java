/* The local server's province, city and middle-school paths of the newer profile pickers (see LocalServer), over `areas` and `schools`. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MineRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final LocalServer server) {
        // the provinces: areas without a parent
        server.route("/appLoad/loadProvinces", request -> areasUnder(server, 0));
        server.route("/appLoad/loadCities", request -> areasUnder(server, Integer.parseInt(request.require("areaId"))));
        // type 1: the universities of a province, type 0: the middle schools of a city; [{id, districtname}]
        server.route("/appLoad/loadAreaSchools", request -> {
            int type = Integer.parseInt(request.require("type"));
            int areaId = Integer.parseInt(request.require("areaId"));
            JSONArray schools = new JSONArray();
            for (Object o : server.list("schools")) {
                JSONObject school = (JSONObject) o;
                if (school.getIntValue("type") == type && school.getIntValue("areaId") == areaId) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", school.get("id"));
                    row.put("districtname", school.get("name"));
                    schools.add(row);
                }
            }
            return schools;
        });
        // one page of the middle schools whose name holds the keyword: {content: [{name}]}, empty past the end
        server.route("/appLoad/searchMiddleSchools", request -> {
            String keyword = request.require("keyword");
            JSONArray found = new JSONArray();
            for (Object o : server.list("schools")) {
                JSONObject school = (JSONObject) o;
                if (school.getIntValue("type") == 0 && school.getString("name").contains(keyword)) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", school.get("id"));
                    row.put("name", school.get("name"));
                    found.add(row);
                }
            }
            int from = Math.min((request.intParam("pageNo", 1) - 1) * PAGE_SIZE, found.size());
            JSONObject page = new JSONObject();
            page.put("content", new JSONArray(found.subList(from, Math.min(from + PAGE_SIZE, found.size()))));
            return page;
        });
    }

    /** The areas whose parentId is the given one, as [{id, areaName}]. */
    static JSONArray areasUnder(LocalServer server, int parentId) {
        JSONArray areas = new JSONArray();
        for (Object o : server.list("areas")) {
            JSONObject area = (JSONObject) o;
            if (area.getIntValue("parentId") == parentId) {
                JSONObject row = new JSONObject(true);
                row.put("id", area.get("id"));
                row.put("areaName", area.get("areaName"));
                areas.add(row);
            }
        }
        return areas;
    }
}
