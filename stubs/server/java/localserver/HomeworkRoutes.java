/* The local server's paths only the newer app's homework screens call (see LocalServer): question ids and the answer card, over the homework data of StudyTaskRoutes. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class HomeworkRoutes {

    static void register(final LocalServer server) {
        // the homeWorkQuizIds of the user's homework, in question order
        server.route("/appSchoolBag/findQuizIdsByHomeWorkId", request -> {
            JSONObject homework = StudyTaskRoutes.homework(server, request.user(), request.require("homeWorkId"));
            JSONArray ids = new JSONArray();
            for (Object o : server.list("quizzes")) {
                if (homework.getString("homeWorkId").equals(((JSONObject) o).getString("homeWorkId"))) {
                    ids.add(((JSONObject) o).getIntValue("homeWorkQuizId"));
                }
            }
            return ids;
        });
        // score ("" until marked), comment, plan and subject, and per question the answer ("" when none) and its mark
        server.route("/appSchoolBag/findAnswerCard", request -> {
            JSONObject user = request.user();
            JSONObject homework = StudyTaskRoutes.homework(server, user, request.require("homeWorkId"));
            JSONArray contents = new JSONArray();
            for (Object o : server.list("quizzes")) {
                JSONObject quiz = (JSONObject) o;
                if (homework.getString("homeWorkId").equals(quiz.getString("homeWorkId"))) {
                    JSONObject answer = StudyTaskRoutes.answerOf(server, user, quiz, false);
                    String text = answer == null || answer.getString("studentAnswer") == null ? "" : answer.getString("studentAnswer");
                    if (text.isEmpty() && answer != null && !answer.getJSONArray("imgUrls").isEmpty()) {
                        text = String.join(",", answer.getJSONArray("imgUrls").toJavaList(String.class));
                    }
                    JSONObject cell = new JSONObject(true);
                    cell.put("homeWorkQuizId", quiz.get("homeWorkQuizId"));
                    cell.put("quizType", quiz.get("quizType"));
                    cell.put("studentAnswer", text);
                    cell.put("status", answer == null ? 0 : answer.getIntValue("status"));
                    contents.add(cell);
                }
            }
            JSONObject card = new JSONObject(true);
            card.put("homeWorkId", homework.get("homeWorkId"));
            card.put("name", homework.get("name"));
            card.put("status", homework.get("status"));
            card.put("score", homework.getString("score") == null ? "" : homework.getString("score"));
            card.put("evalution", homework.getString("evalution") == null ? "" : homework.getString("evalution"));
            card.put("currPlanName", homework.get("currPlanName"));
            card.put("subjectName", StudyTaskRoutes.subjectName(server, homework.get("subjectId")));
            card.put("contents", contents);
            return card;
        });
    }
}
