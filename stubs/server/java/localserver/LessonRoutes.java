/*
 * The local server's lesson paths (see LocalServer). A seeded lesson gives its time relative to the day the server
 * starts ("dayOffset" with "start"/"end" clock times, or "minutesFromNow" with "minutes"), so that recent, upcoming
 * and finished lessons stay so whenever it runs. A finished lesson's review (teacher's comment, quizzes with the class's
 * chat and board pages) comes from its "teacherFeedback" and the "lessonQuizzes" rows of its lessonPlanId.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LessonRoutes {

    static final String EMPTY = "获取用户详细上课记录或者近期课程列表为空！";
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    static void register(final LocalServer server) {
        long now = System.currentTimeMillis();
        for (Object o : server.list("lessonPlans")) {
            placeInTime((JSONObject) o, now);
        }
        // type 1: finished lessons up to planEndTime; 2: lessons between planStartTime and planEndTime (days);
        // 3: lessons from planStartTime on; optional subjectId; pages of pageSize
        server.route("/appLearn/getUserDtailLessonPlan", request -> {
            JSONArray found = lessonsOf(server, request);
            found.sort((a, b) -> ((JSONObject) a).getString("planStartTime").compareTo(((JSONObject) b).getString("planStartTime")));
            int type = request.intParam("type", 2);
            if (type == 1) {
                Collections.reverse(found);
            }
            int size = request.intParam("pageSize", 10), from = (request.intParam("pageNo", 1) - 1) * size;
            if (from >= found.size()) {
                throw new LocalServer.Reply(0, EMPTY);
            }
            JSONObject page = new JSONObject();
            page.put("content", new JSONArray(found.subList(from, Math.min(from + size, found.size()))));
            page.put("pageNo", request.intParam("pageNo", 1));
            page.put("pageCount", (found.size() + size - 1) / size);
            return page;
        });
        // the subjects of the user's lessons; status 3: of finished lessons, 1: of lessons not finished
        server.route("/appLearn/getUserApplySubjectOrCurr", request -> {
            Map<String, JSONObject> subjects = new LinkedHashMap<String, JSONObject>();
            String status = request.param("status");
            for (Object o : server.list("lessonPlans")) {
                JSONObject lesson = (JSONObject) o;
                boolean finished = lesson.getIntValue("status") == 3;
                if (mine(lesson, request) && (status == null || finished == "3".equals(status))) {
                    JSONObject subject = new JSONObject();
                    subject.put("subjectId", lesson.getIntValue("subjectId"));
                    subject.put("subjectOrCurrPlanName", lesson.getString("subjectName"));
                    subject.put("currPlanId", lesson.getIntValue("subjectId"));
                    subjects.put(lesson.getString("subjectId"), subject);
                }
            }
            return new JSONArray(new ArrayList<Object>(subjects.values()));
        });
        registerReview(server);
    }

    /** Review paths of a finished lesson: the teacher's comment, its quizzes ("lessonQuizzes"), each with chat and board. */
    static void registerReview(final LocalServer server) {
        // data is the comment text ("" while the teacher has written none)
        server.route("/appLearn/getTeacherFeedback", request -> {
            String feedback = myLesson(server, request).getString("teacherFeedback");
            return feedback == null ? "" : feedback;
        });
        server.route("/appLearn/findLessonQuizIds", request -> {
            JSONObject lesson = myLesson(server, request);
            JSONArray quizInfo = new JSONArray(), knowledgeInfo = new JSONArray();
            Map<Integer, JSONObject> knowledge = new LinkedHashMap<Integer, JSONObject>();
            for (JSONObject quiz : quizzesOf(server, lesson.getString("lessonPlanId"))) {
                JSONObject info = new JSONObject(true);
                info.put("quizId", quiz.getIntValue("quizId"));
                info.put("knowledgeId", quiz.getIntValue("knowledgeId"));
                info.put("type", quiz.getIntValue("type"));
                quizInfo.add(info);
                JSONObject point = new JSONObject(true);
                point.put("knowledge_id", quiz.getIntValue("knowledgeId"));
                point.put("knowledge_name", quiz.getString("knowledgeName"));
                knowledge.put(quiz.getIntValue("knowledgeId"), point);
            }
            knowledgeInfo.addAll(knowledge.values());
            JSONObject ids = new JSONObject(true);
            ids.put("quizInfo", quizInfo);
            ids.put("knowledgeInfo", knowledgeInfo);
            ids.put("userId", request.user().getIntValue("userId"));
            ids.put("type", 1);
            ids.put("recordUrl", lesson.getString("recordUrl"));
            return ids;
        });
        // one quiz of the lesson (by quizId and type) with the class's chat about it and its board pages
        server.route("/appLearn/findClassUrlAndChatRecordApp", request -> {
            JSONObject lesson = myLesson(server, request);
            String quizId = request.require("quizId"), type = request.require("type");
            for (JSONObject quiz : quizzesOf(server, lesson.getString("lessonPlanId"))) {
                if (quizId.equals(quiz.getString("quizId")) && type.equals(quiz.getString("type"))) {
                    JSONObject detail = (JSONObject) quiz.clone();
                    detail.remove("lessonPlanId");
                    detail.remove("type");
                    for (String list : new String[]{"appChatRecords", "studyBlankPages"}) {
                        JSONArray items = new JSONArray();
                        for (Object o : quiz.getJSONArray(list) == null ? new JSONArray() : quiz.getJSONArray(list)) {
                            JSONObject item = (JSONObject) ((JSONObject) o).clone();
                            item.put("lessonPlanId", lesson.getIntValue("lessonPlanId"));
                            item.put("quizId", quiz.getIntValue("quizId"));
                            item.put("tableName", "study_detail");
                            items.add(item);
                        }
                        detail.put(list, items.isEmpty() && list.equals("appChatRecords") ? null : items);   // no chat: null
                    }
                    return detail;
                }
            }
            throw new LocalServer.Reply(0, "该题目不存在");
        });
    }

    /** The user's lesson named by the lessonPlanId parameter, or code 0. */
    static JSONObject myLesson(LocalServer server, LocalServer.Request request) {
        String id = request.require("lessonPlanId");
        for (Object o : server.list("lessonPlans")) {
            JSONObject lesson = (JSONObject) o;
            if (id.equals(lesson.getString("lessonPlanId")) && mine(lesson, request)) {
                return lesson;
            }
        }
        throw new LocalServer.Reply(0, "课程不存在");
    }

    static List<JSONObject> quizzesOf(LocalServer server, String lessonPlanId) {
        List<JSONObject> quizzes = new ArrayList<JSONObject>();
        for (Object o : server.list("lessonQuizzes")) {
            if (lessonPlanId.equals(((JSONObject) o).getString("lessonPlanId"))) {
                quizzes.add((JSONObject) o);
            }
        }
        return quizzes;
    }

    static boolean mine(JSONObject lesson, LocalServer.Request request) {
        return request.user().getString("userId").equals(lesson.getString("userId"));
    }

    static JSONArray lessonsOf(LocalServer server, LocalServer.Request request) {
        int type = request.intParam("type", 2);
        String from = request.param("planStartTime"), to = request.param("planEndTime");
        String subjectId = request.param("subjectId");
        String now = TIME.format(new Date());
        JSONArray found = new JSONArray();
        for (Object o : server.list("lessonPlans")) {
            JSONObject lesson = (JSONObject) o;
            String start = lesson.getString("planStartTime"), end = lesson.getString("planEndTime");
            boolean in = mine(lesson, request) && (subjectId == null || subjectId.isEmpty() || subjectId.equals(lesson.getString("subjectId")));
            if (type == 1) {
                in &= end.compareTo(now) < 0 && (to == null || end.compareTo(endOf(to)) <= 0) && (from == null || start.compareTo(from) >= 0);
            } else {
                in &= (from == null || start.compareTo(from) >= 0) && (type == 3 || to == null || start.compareTo(endOf(to)) <= 0);
            }
            if (in) {
                found.add(lesson);
            }
        }
        return found;
    }

    /** A day ("yyyy-MM-dd") is taken up to its last second. */
    static String endOf(String time) {
        return time.length() <= 10 ? time + " 23:59:59" : time;
    }

    static void placeInTime(JSONObject lesson, long now) {
        long start, end;
        if (lesson.containsKey("minutesFromNow")) {
            start = now + lesson.getLongValue("minutesFromNow") * 60000L;
            end = start + lesson.getLongValue("minutes") * 60000L;
        } else {
            String day = DAY.format(new Date(now + lesson.getLongValue("dayOffset") * 86400000L));
            start = parse(day + " " + lesson.getString("start"));
            end = parse(day + " " + lesson.getString("end"));
        }
        lesson.put("planStartTime", TIME.format(new Date(start)));
        lesson.put("realPlanStartTime", TIME.format(new Date(start)));
        lesson.put("planEndTime", TIME.format(new Date(end)));
        lesson.put("status", end < now ? 3 : start <= now ? 2 : 1);
    }

    static long parse(String time) {
        try {
            return TIME.parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
