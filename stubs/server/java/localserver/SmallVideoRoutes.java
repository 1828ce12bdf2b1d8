/* The local server's paths for the newer app's small videos (see LocalServer): the videos of a knowledge point, search by name. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SmallVideoRoutes {

    static void register(final LocalServer server) {
        // the videos of a second-level knowledge point; status 0 unplayed / 1 played (absent: all); code 0 when the page is empty
        server.route("/appSchoolBag/findSmallVideoByKnowledge", request -> {
            JSONObject user = request.user();
            String knowledgeId = request.require("knowledgeId");
            String status = request.param("status");
            JSONArray rows = new JSONArray();
            for (Object o : server.list("smallVideos")) {
                JSONObject video = (JSONObject) o;
                JSONObject row = StudyTaskRoutes.videoRow(video, user);
                if (knowledgeId.equals(video.getString("secondKnowledgeId"))
                        && (status == null || status.isEmpty() || status.equals(row.getString("status")))) {
                    row.put("threeknowledgeName", knowledgeName(server, video.get("thirdKnowledgeId")));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("startTime"), ((JSONObject) a).getLongValue("startTime")));
            JSONObject page = StudyTaskRoutes.page(rows, request.intParam("pageNo", 1));
            if (page.getJSONArray("content").isEmpty()) {
                throw new LocalServer.Reply(0, "暂无微课");
            }
            return page;
        });
        // the videos whose title holds the words, all in one reply (code 1 with no rows when none)
        server.route("/appSchoolBag/searchSmallVideo", request -> {
            JSONObject user = request.user();
            String words = request.require("content").trim();
            JSONArray rows = new JSONArray();
            for (Object o : server.list("smallVideos")) {
                JSONObject video = (JSONObject) o;
                if (video.getString("title").contains(words)) {
                    JSONObject row = StudyTaskRoutes.videoRow(video, user);
                    row.put("knowledgeName", knowledgeName(server, video.get("thirdKnowledgeId")));
                    rows.add(row);
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("content", rows);
            return reply;
        });
    }

    static String knowledgeName(LocalServer server, Object knowledgeId) {
        for (Object o : server.list("knowledge")) {
            if (String.valueOf(knowledgeId).equals(((JSONObject) o).getString("knowledgeId"))) {
                return ((JSONObject) o).getString("knowledgeName");
            }
        }
        return null;
    }
}
