/* The local server's study-task paths (see LocalServer): homework, questions and answers, small videos, subjects, knowledge points. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class StudyTaskRoutes {

    static final int PAGE_SIZE = 10;

    static void register(final LocalServer server) {
        // the user's homework (contentType 1) and the small videos (contentType 2), newest first
        server.route("/appSchoolBag/findStuLearningTaskList", request -> {
            JSONObject user = request.user();
            JSONArray tasks = new JSONArray();
            for (Object o : homeworksOf(server, user)) {
                JSONObject task = homeworkRow(server, (JSONObject) o);
                task.put("id", task.get("homeWorkId"));
                task.put("contentType", 1);
                tasks.add(task);
            }
            for (Object o : server.list("smallVideos")) {
                JSONObject task = videoRow((JSONObject) o, user);
                task.put("contentType", 2);
                tasks.add(task);
            }
            tasks.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("startTime"), ((JSONObject) a).getLongValue("startTime")));
            return page(tasks, request.intParam("pageNo", 1));
        });
        // status 0/1/2 (absent: all); the subject comes as currPlanPropertyId (older app) or subjectId (newer app)
        server.route("/appSchoolBag/findHomeWorkByConditions", request -> {
            String status = request.param("status");
            String subjectId = request.param("subjectId") != null ? request.param("subjectId") : request.param("currPlanPropertyId");
            JSONArray rows = new JSONArray();
            for (Object o : homeworksOf(server, request.user())) {
                JSONObject homework = (JSONObject) o;
                if ((status == null || status.isEmpty() || status.equals(homework.getString("status")))
                        && (subjectId == null || subjectId.isEmpty() || subjectId.equals(homework.getString("subjectId")))) {
                    rows.add(homeworkRow(server, homework));
                }
            }
            rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("startTime"), ((JSONObject) a).getLongValue("startTime")));
            return page(rows, request.intParam("pageNo", 1));
        });
        server.route("/appSchoolBag/findQuizsByHomeWorkId", request -> {
            JSONObject user = request.user();
            JSONObject homework = homework(server, user, request.require("homeWorkId"));
            JSONArray quizzes = new JSONArray();
            for (Object o : server.list("quizzes")) {
                if (homework.getString("homeWorkId").equals(((JSONObject) o).getString("homeWorkId"))) {
                    quizzes.add(quizRow(server, user, (JSONObject) o));
                }
            }
            return quizzes;
        });
        server.route("/appSchoolBag/findSingleHomeWorkQuiz", request -> {
            JSONObject user = request.user();
            JSONObject homework = homework(server, user, request.require("homeWorkId"));
            return quizRow(server, user, quiz(server, homework, request.require("homeWorkQuizId")));
        });
        // the answer comes as studentAnswer (older app) or content + comma-joined imgUrl (newer app); code -1 once submitted
        server.route("/appSchoolBag/saveQuizAnswer", request -> {
            JSONObject user = request.user();
            JSONObject homework = homework(server, user, request.require("homeWorkId"));
            JSONObject quiz = quiz(server, homework, request.require("homeWorkQuizId"));
            if (homework.getIntValue("status") != 0) {
                throw new LocalServer.Reply(-1, "作业已提交，题目已答");
            }
            String answer = request.param("studentAnswer") != null ? request.param("studentAnswer") : request.param("content");
            JSONArray images = new JSONArray();
            for (String url : (request.param("imgUrl") == null ? "" : request.param("imgUrl")).split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            JSONObject stored = answerOf(server, user, quiz, true);
            stored.put("studentAnswer", answer == null ? "" : answer);
            stored.put("imgUrls", images);
            return quizRow(server, user, quiz);
        });
        // the question's mark (bookmark) flag; the question id comes as homeWorkDetailInfoId
        server.route("/appSchoolBag/markStatusForQuiz", request -> {
            JSONObject user = request.user();
            JSONObject homework = homework(server, user, request.require("homeWorkId"));
            String quizId = request.param("homeWorkDetailInfoId") != null ? request.param("homeWorkDetailInfoId") : request.param("homeWorkQuizId");
            JSONObject quiz = quiz(server, homework, quizId);
            answerOf(server, user, quiz, true).put("markStatus", request.intParam("markStatus", 0) == 1 ? 1 : 0);
            return quizRow(server, user, quiz);
        });
        server.route("/appSchoolBag/commitHomeWork", request -> {
            JSONObject homework = homework(server, request.user(), request.require("homeWorkId"));
            if (homework.getIntValue("status") != 0) {
                throw new LocalServer.Reply(-1, "作业已提交，不能再次提交");
            }
            homework.put("status", 1);
            homework.put("commitTime", System.currentTimeMillis());
            return homeworkRow(server, homework);
        });
        // status 0 unplayed / 1 played (absent: all); type 1: knowledgeOrSubjectId is a subject id, type 0: a third-level knowledge id
        server.route("/appSchoolBag/findSmallVideoByConditions", request -> {
            JSONObject user = request.user();
            String status = request.param("status");
            String id = request.param("knowledgeOrSubjectId");
            String field = "0".equals(request.param("type")) ? "thirdKnowledgeId" : "subjectId";
            JSONArray rows = new JSONArray();
            for (Object o : server.list("smallVideos")) {
                JSONObject row = videoRow((JSONObject) o, user);
                if ((status == null || status.isEmpty() || status.equals(row.getString("status")))
                        && (id == null || id.isEmpty() || id.equals(((JSONObject) o).getString(field)))) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("startTime"), ((JSONObject) a).getLongValue("startTime")));
            return page(rows, request.intParam("pageNo", 1));
        });
        // marks a small video played by the user; homeworkDetailId is the video's id
        server.route("/appSchoolBag/upStatusForSmallVideo", request -> {
            JSONObject user = request.user();
            String id = request.require("homeworkDetailId");
            for (Object o : server.list("smallVideos")) {
                JSONObject video = (JSONObject) o;
                if (id.equals(video.getString("id"))) {
                    JSONArray played = video.getJSONArray("playedBy");
                    if (!played.contains(user.getIntValue("userId"))) {
                        played.add(user.getIntValue("userId"));
                    }
                    return "成功修改学生微视频状态";
                }
            }
            throw new LocalServer.Reply(0, "没有这个微视频");
        });
        // subjects of the user's homework / of the small videos, under both key spellings the callers parse
        server.route("/appLoad/loadSubjectFromHomework", request -> {
            List<Object> ids = new ArrayList<Object>();
            for (Object o : homeworksOf(server, request.user())) {
                ids.add(((JSONObject) o).get("subjectId"));
            }
            return subjects(server, ids);
        });
        server.route("/appLoad/loadSubjectFromSmallClass", request -> {
            List<Object> ids = new ArrayList<Object>();
            for (Object o : server.list("smallVideos")) {
                ids.add(((JSONObject) o).get("subjectId"));
            }
            return subjects(server, ids);
        });
        server.route("/appLoad/loadFirstKnowledgeFromSmallClass", request ->
                knowledge(server, 1, "subjectId", request.require("subjectId"), null));
        // all children of firstKnowledge (or every second level of subjectId); code 0 when none
        server.route("/appLoad/loadSecondKnowledgeFromSmallClass", request -> {
            String first = request.param("firstKnowledge");
            JSONArray points = first != null && !first.isEmpty()
                    ? knowledge(server, 2, "parentId", first, null)
                    : knowledge(server, 2, "subjectId", request.param("subjectId"), null);
            if (points.isEmpty()) {
                throw new LocalServer.Reply(0, "暂无知识点");
            }
            return points;
        });
        server.route("/appLoad/loadThirdKnowledgeFromSmallClass", request ->
                knowledge(server, 3, "parentId", request.require("secondKnowledge"), "暂无知识点"));
    }

    /** One page of rows: {pageNo, pageCount, content}. */
    static JSONObject page(JSONArray rows, int pageNo) {
        int from = Math.max(0, (pageNo - 1) * PAGE_SIZE);
        JSONObject page = new JSONObject();
        page.put("pageNo", pageNo);
        page.put("pageCount", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page.put("content", from >= rows.size() ? new JSONArray() : new JSONArray(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()))));
        return page;
    }

    static JSONArray homeworksOf(LocalServer server, JSONObject user) {
        JSONArray mine = new JSONArray();
        for (Object o : server.list("homeworks")) {
            if (user.getString("userId").equals(((JSONObject) o).getString("userId"))) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** The user's homework by id, else code 0. */
    static JSONObject homework(LocalServer server, JSONObject user, String homeWorkId) {
        for (Object o : homeworksOf(server, user)) {
            if (homeWorkId.equals(((JSONObject) o).getString("homeWorkId"))) {
                return (JSONObject) o;
            }
        }
        throw new LocalServer.Reply(0, "没有这份作业");
    }

    /** A question of the homework, else code 0 (the text the older app's mark call accepts). */
    static JSONObject quiz(LocalServer server, JSONObject homework, String homeWorkQuizId) {
        for (Object o : server.list("quizzes")) {
            JSONObject quiz = (JSONObject) o;
            if (quiz.getString("homeWorkQuizId").equals(homeWorkQuizId) && homework.getString("homeWorkId").equals(quiz.getString("homeWorkId"))) {
                return quiz;
            }
        }
        throw new LocalServer.Reply(0, "访问出错,请刷新页面！");
    }

    /** The user's stored answer to a question; a new empty one is added when create is set, else null. */
    static JSONObject answerOf(LocalServer server, JSONObject user, JSONObject quiz, boolean create) {
        for (Object o : server.list("quizAnswers")) {
            JSONObject answer = (JSONObject) o;
            if (user.getString("userId").equals(answer.getString("userId")) && quiz.getString("homeWorkQuizId").equals(answer.getString("homeWorkQuizId"))) {
                return answer;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("userId", user.get("userId"));
        answer.put("homeWorkId", quiz.get("homeWorkId"));
        answer.put("homeWorkQuizId", quiz.get("homeWorkQuizId"));
        answer.put("studentAnswer", "");
        answer.put("imgUrls", new JSONArray());
        answer.put("markStatus", 0);
        answer.put("checkStatus", 0);
        answer.put("status", null);
        server.list("quizAnswers").add(answer);
        return answer;
    }

    /** A homework row as the lists read it, with its subject's name. */
    static JSONObject homeworkRow(LocalServer server, JSONObject homework) {
        JSONObject row = new JSONObject(true);
        row.putAll(homework);
        row.remove("userId");
        row.put("subjectName", subjectName(server, homework.get("subjectId")));
        return row;
    }

    /** A question with the user's answer, in both apps' field names; every int is present. */
    static JSONObject quizRow(LocalServer server, JSONObject user, JSONObject quiz) {
        JSONObject answer = answerOf(server, user, quiz, false);
        JSONObject row = new JSONObject(true);
        row.putAll(quiz);
        for (String letter : Arrays.asList("A", "B", "C", "D")) {
            row.put("ans_" + letter, quiz.getString("ans" + letter));
        }
        JSONArray images = answer == null ? new JSONArray() : answer.getJSONArray("imgUrls");
        row.put("answer", answer == null ? "" : answer.getString("studentAnswer"));
        row.put("studentAnswer", row.getString("answer"));
        row.put("answerImgs", images);
        row.put("stuImage", images.isEmpty() ? null : images.getString(0));
        row.put("markStatus", answer == null ? 0 : answer.getIntValue("markStatus"));
        row.put("checkStatus", answer == null ? 0 : answer.getIntValue("checkStatus"));
        row.put("status", answer == null ? 0 : answer.getIntValue("status"));
        return row;
    }

    /** A small video as the lists read it, status 1 once the user played it. */
    static JSONObject videoRow(JSONObject video, JSONObject user) {
        JSONObject row = new JSONObject(true);
        row.putAll(video);
        row.remove("playedBy");
        row.put("status", video.getJSONArray("playedBy").contains(user.getIntValue("userId")) ? 1 : 0);
        return row;
    }

    static String subjectName(LocalServer server, Object subjectId) {
        for (Object o : server.list("subjects")) {
            if (String.valueOf(subjectId).equals(((JSONObject) o).getString("subjectId"))) {
                return ((JSONObject) o).getString("subjectName");
            }
        }
        return null;
    }

    /** The subjects among the ids, in the subjects' order, each as subjectId/subjectName and subject_id/subject_name. */
    static JSONArray subjects(LocalServer server, List<Object> ids) {
        List<String> wanted = new ArrayList<String>();
        for (Object id : ids) {
            wanted.add(String.valueOf(id));
        }
        JSONArray rows = new JSONArray();
        for (Object o : server.list("subjects")) {
            JSONObject subject = (JSONObject) o;
            if (wanted.contains(subject.getString("subjectId"))) {
                JSONObject row = new JSONObject(true);
                row.put("subjectId", subject.get("subjectId"));
                row.put("subjectName", subject.get("subjectName"));
                row.put("subject_id", subject.get("subjectId"));
                row.put("subject_name", subject.get("subjectName"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The knowledge points of a level whose field equals value (null value: all of the level); code 0 with emptyText when none. */
    static JSONArray knowledge(LocalServer server, int level, String field, String value, String emptyText) {
        JSONArray points = new JSONArray();
        for (Object o : server.list("knowledge")) {
            JSONObject point = (JSONObject) o;
            if (point.getIntValue("level") == level && (value == null || value.isEmpty() || value.equals(point.getString(field)))) {
                JSONObject row = new JSONObject(true);
                row.put("knowledgeId", point.get("knowledgeId"));
                row.put("knowledgeName", point.get("knowledgeName"));
                row.put("parentId", point.get("parentId"));
                row.put("subjectId", point.get("subjectId"));
                points.add(row);
            }
        }
        if (points.isEmpty() && emptyText != null) {
            throw new LocalServer.Reply(0, emptyText);
        }
        return points;
    }
}
