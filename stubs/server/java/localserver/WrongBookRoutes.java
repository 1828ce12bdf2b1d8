/* The local server's wrong-question book (see LocalServer): the user's homework answers marked wrong (status 0), over the data of StudyTaskRoutes. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class WrongBookRoutes {

    static void register(final LocalServer server) {
        // the subjects that have wrong questions, in the subjects' order; an empty book is an empty array
        server.route("/appLearn/findWrongNotebookSubjects", request -> {
            List<Object> ids = new ArrayList<Object>();
            for (JSONObject entry : entries(server, request.user())) {
                ids.add(entry.get("subjectId"));
            }
            JSONArray rows = new JSONArray();
            for (Object o : StudyTaskRoutes.subjects(server, ids)) {
                JSONObject row = new JSONObject(true);
                row.put("subjectId", ((JSONObject) o).get("subjectId"));
                row.put("subjectName", ((JSONObject) o).get("subjectName"));
                rows.add(row);
            }
            return rows;
        });
        // the difficulty levels among the subject's wrong questions, ascending
        server.route("/appLearn/findWrongNotebookDifficultFactors", request -> {
            String subjectId = request.require("subjectId");
            TreeSet<Integer> levels = new TreeSet<Integer>();
            for (JSONObject entry : entries(server, request.user())) {
                if (subjectId.equals(entry.getString("subjectId"))) {
                    levels.add(entry.getIntValue("difficultFactor"));
                }
            }
            return new JSONArray(new ArrayList<Object>(levels));
        });
        // one page of the subject's wrong questions (of one difficulty when difficultFactor is sent), newest first
        server.route("/appLearn/findWrongNotebookList", request -> {
            String subjectId = request.require("subjectId");
            String level = request.param("difficultFactor");
            JSONArray rows = new JSONArray();
            for (JSONObject entry : entries(server, request.user())) {
                if (subjectId.equals(entry.getString("subjectId"))
                        && (level == null || level.isEmpty() || level.equals(entry.getString("difficultFactor")))) {
                    entry.remove("subjectId");
                    rows.add(entry);
                }
            }
            rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("addTime"), ((JSONObject) a).getLongValue("addTime")));
            int pageNo = request.intParam("pageNo", 1);
            int pageSize = request.intParam("pageSize", StudyTaskRoutes.PAGE_SIZE);
            int from = Math.max(0, (pageNo - 1) * pageSize);
            JSONObject page = new JSONObject(true);
            page.put("pageNo", pageNo);
            page.put("pageCount", (rows.size() + pageSize - 1) / pageSize);
            page.put("content", from >= rows.size() ? new JSONArray() : new JSONArray(rows.subList(from, Math.min(from + pageSize, rows.size()))));
            return page;
        });
        server.route("/appLearn/findWrongNotebookDetail", request -> {
            JSONObject entry = entry(server, request.user(), request.require("wrongNotebookId"));
            entry.remove("subjectId");
            return entry;
        });
        // takes the question out of the user's book for good (the answer itself stays)
        server.route("/appLearn/deleteWrongNotebook", request -> {
            JSONObject user = request.user();
            JSONObject entry = entry(server, user, request.require("wrongNotebookId"));
            JSONObject deleted = new JSONObject(true);
            deleted.put("userId", user.get("userId"));
            deleted.put("wrongNotebookId", entry.get("wrongNotebookId"));
            server.list("wrongNotebookDeleted").add(deleted);
            return "删除成功";
        });
    }

    /**
     * The user's book: one entry a marked-wrong answer not deleted, its id the question's homeWorkQuizId (one answer
     * per user and question); added when the homework was handed in (else at its end time).
     */
    static List<JSONObject> entries(LocalServer server, JSONObject user) {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (Object o : server.list("quizAnswers")) {
            JSONObject answer = (JSONObject) o;
            if (!user.getString("userId").equals(answer.getString("userId")) || answer.get("status") == null
                    || answer.getIntValue("status") != 0 || isDeleted(server, user, answer.get("homeWorkQuizId"))) {
                continue;
            }
            JSONObject homework = StudyTaskRoutes.homework(server, user, answer.getString("homeWorkId"));
            JSONObject quiz = StudyTaskRoutes.quiz(server, homework, answer.getString("homeWorkQuizId"));
            JSONObject entry = new JSONObject(true);
            entry.put("wrongNotebookId", quiz.get("homeWorkQuizId"));
            entry.put("quiz_id", quiz.get("quizId"));
            entry.put("quizType", quiz.get("quizType"));
            entry.put("question", quiz.get("question"));
            entry.put("ansA", quiz.get("ansA"));
            entry.put("ansB", quiz.get("ansB"));
            entry.put("ansC", quiz.get("ansC"));
            entry.put("ansD", quiz.get("ansD"));
            entry.put("correctAnswer", quiz.get("correctAnswer"));
            entry.put("knowledgeName", quiz.get("knowledgeName"));
            entry.put("difficultFactor", quiz.getIntValue("difficultFactor"));
            entry.put("answer", answer.getString("studentAnswer"));
            entry.put("answerImgs", answer.getJSONArray("imgUrls"));
            entry.put("status", 0);
            entry.put("checkStatus", answer.getIntValue("checkStatus"));
            entry.put("addTime", homework.get("commitTime") != null ? homework.getLongValue("commitTime") : homework.getLongValue("endTime"));
            entry.put("subjectId", homework.get("subjectId"));
            entry.put("subjctName", StudyTaskRoutes.subjectName(server, homework.get("subjectId")));
            entries.add(entry);
        }
        return entries;
    }

    /** The user's entry by id, else code 0. */
    static JSONObject entry(LocalServer server, JSONObject user, String wrongNotebookId) {
        for (JSONObject entry : entries(server, user)) {
            if (wrongNotebookId.equals(entry.getString("wrongNotebookId"))) {
                return entry;
            }
        }
        throw new LocalServer.Reply(0, "错题不存在或已删除");
    }

    static boolean isDeleted(LocalServer server, JSONObject user, Object wrongNotebookId) {
        for (Object o : server.list("wrongNotebookDeleted")) {
            JSONObject deleted = (JSONObject) o;
            if (user.getString("userId").equals(deleted.getString("userId"))
                    && String.valueOf(wrongNotebookId).equals(deleted.getString("wrongNotebookId"))) {
                return true;
            }
        }
        return false;
    }
}
