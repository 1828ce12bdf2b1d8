/* The local server's classroom-tab paths (see LocalServer): the month gallery over the lessons, and lesson comments. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class ClassroomRoutes {

    static void register(final LocalServer server) {
        // the months ("yyyy-MM") that hold the user's lessons, with their counts, in the order the lesson lists run;
        // status 1: finished lessons that ended by the day endTime (newest first), 2: lessons from the day startTime on
        server.route("/appLearn/getUserLessonYearMonth", request -> {
            boolean finished = request.intParam("status", 2) == 1;
            String startTime = request.param("startTime"), endTime = request.param("endTime");
            String subjectId = request.param("subjectId");
            String now = LessonRoutes.TIME.format(new Date());
            Map<String, Integer> months = new TreeMap<String, Integer>();
            for (Object o : server.list("lessonPlans")) {
                JSONObject lesson = (JSONObject) o;
                String start = lesson.getString("planStartTime"), end = lesson.getString("planEndTime");
                boolean in = LessonRoutes.mine(lesson, request)
                        && (subjectId == null || subjectId.isEmpty() || subjectId.equals(lesson.getString("subjectId")));
                if (finished) {
                    in &= end.compareTo(now) < 0 && (endTime == null || end.compareTo(LessonRoutes.endOf(endTime)) <= 0);
                } else {
                    in &= startTime == null || start.compareTo(startTime) >= 0;
                }
                if (in) {
                    months.merge(start.substring(0, 7), 1, Integer::sum);
                }
            }
            if (months.isEmpty()) {
                throw new LocalServer.Reply(0, LessonRoutes.EMPTY);
            }
            JSONArray reply = new JSONArray();
            for (Map.Entry<String, Integer> month : months.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("lessonYearMonth", month.getKey());
                item.put("lessons", month.getValue());
                reply.add(finished ? 0 : reply.size(), item);
            }
            return reply;
        });
        // the student's scores (1-5) and words on one of their finished lessons, once per lesson
        server.route("/appLearn/saveLessonComment", request -> {
            String id = request.require("lessonPlanId");
            JSONObject lesson = null;
            for (Object o : server.list("lessonPlans")) {
                if (id.equals(((JSONObject) o).getString("lessonPlanId")) && LessonRoutes.mine((JSONObject) o, request)) {
                    lesson = (JSONObject) o;
                }
            }
            if (lesson == null) {
                throw new LocalServer.Reply(0, "课次不存在");
            }
            if (lesson.getIntValue("status") != 3) {
                throw new LocalServer.Reply(0, "课程尚未结束，暂不能评价");
            }
            if (lesson.getIntValue("isOrNotComment") == 1) {
                throw new LocalServer.Reply(0, "该课次已评价");
            }
            JSONObject comment = new JSONObject();
            for (String score : new String[]{"prepareScore", "communicateScore", "teachScore"}) {
                int value = request.intParam(score, 0);
                if (value < 1 || value > 5) {
                    throw new LocalServer.Reply(0, "评分须为1到5分");
                }
                comment.put(score, value);
            }
            comment.put("otherComment", request.param("otherComment") == null ? "" : request.param("otherComment"));
            lesson.putAll(comment);
            lesson.put("isOrNotComment", 1);
            comment.put("lessonPlanId", lesson.get("lessonPlanId"));
            return comment;
        });
    }
}
