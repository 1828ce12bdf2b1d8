/* The local server's message-centre paths (see LocalServer): each message belongs to one user. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

class MessageRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final LocalServer server) {
        // one page of the user's messages, newest first; code 0 when the page is empty
        server.route("/appMsg/loadAppMsgCenterList", request -> {
            JSONArray mine = messagesOf(server, request.user());
            mine.sort((a, b) -> ((JSONObject) b).getString("createTime").compareTo(((JSONObject) a).getString("createTime")));
            int from = (request.intParam("pageNo", 1) - 1) * PAGE_SIZE;
            if (from >= mine.size()) {
                throw new LocalServer.Reply(0, "暂无消息");
            }
            JSONObject page = new JSONObject();
            page.put("content", new JSONArray(mine.subList(from, Math.min(from + PAGE_SIZE, mine.size()))));
            return page;
        });
        server.route("/appMsg/countUnreadAppMsg", request -> {
            int unread = 0;
            for (Object o : messagesOf(server, request.user())) {
                unread += ((JSONObject) o).getIntValue("isRead") == 0 ? 1 : 0;
            }
            return String.valueOf(unread);
        });
        // marks one message read, or all of the user's when appMsgCenterId is left out
        server.route("/appMsg/updateAppMsgReadState", request -> {
            String id = request.param("appMsgCenterId");
            for (Object o : messagesOf(server, request.user())) {
                JSONObject message = (JSONObject) o;
                if (id == null || id.equals(message.getString("appMsgCenterId"))) {
                    message.put("isRead", 1);
                }
            }
            return null;
        });
        server.route("/appMsg/deleteAppMsgCenter", request -> {
            List<String> ids = Arrays.asList(request.require("appMsgCenterIds").split(","));
            JSONObject user = request.user();
            server.list("messages").removeIf(o -> user.getString("userId").equals(((JSONObject) o).getString("userId"))
                    && ids.contains(((JSONObject) o).getString("appMsgCenterId")));
            return null;
        });
    }

    static JSONArray messagesOf(LocalServer server, JSONObject user) {
        JSONArray mine = new JSONArray();
        for (Object o : server.list("messages")) {
            if (user.getString("userId").equals(((JSONObject) o).getString("userId"))) {
                mine.add(o);
            }
        }
        return mine;
    }
}
