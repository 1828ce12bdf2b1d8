/*
 * A two-stage filter popup: a grid of subjects and, below it, a list of first-level knowledge
 * points fetched from the server for the subject currently chosen. Choices stay in chosenSubjectId
 * and chosenKnowledge until confirm is tapped. Only then are they copied into
 * NewSmallVideoFragment's static fields, and the chosen KnowledgePoint, or a blank one, is posted
 * on EventBus. Picking a subject clears the knowledge choice and reloads the list. Both lists use
 * one NameAdapter class, switched by a flag, and each redraw takes its highlight from the current
 * choice fields.
 */
package com.braravik.LearningCenter.schoolbag.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.schoolbag.NewSmallVideoFragment;
import com.braravik.LearningCenter.studyTask.data.KnowledgePoint;
import com.braravik.LearningCenter.studyTask.data.SVSubjectSource;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 微课筛选: 先选学科, 再选该学科的一级知识点; 确定后写入 NewSmallVideoFragment.subjectId /
 * firstKnowledgeId 并发出所选的 KnowledgePoint 事件 (列表据此重新加载)
 */
public class SvSubjectFilterPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private List<SVSubjectSource> subjects;
    /**
     * Backing list for knowledgeAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter always reads this same object.
     */
    private List<KnowledgePoint> knowledgePoints = new LinkedList<>();
    /**
     * Null means all subjects. The value starts from NewSmallVideoFragment.subjectId, so reopening
     * the popup shows the last confirmed subject.
     */
    private Integer chosenSubjectId;
    /**
     * Null means nothing picked; otherwise it holds one of the knowledgePoints entries, compared
     * by reference when drawing.
     */
    private KnowledgePoint chosenKnowledge;
    private NameAdapter subjectAdapter, knowledgeAdapter;
    private View knowledgeTitle;

    public SvSubjectFilterPopup(Context context, List<SVSubjectSource> subjects) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_sv_subject_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.subjects = subjects;
        chosenSubjectId = NewSmallVideoFragment.subjectId;
        View content = getContentView();

        GridView gvSubject = (GridView) content.findViewById(R.id.gv_sv_filter_subject);
        subjectAdapter = new NameAdapter(true);
        gvSubject.setAdapter(subjectAdapter);
        gvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenSubjectId = SvSubjectFilterPopup.this.subjects.get(position).getSubjectId();
                // Clearing the knowledge choice prevents a point from the previous subject being
                // confirmed together with the new subject.
                chosenKnowledge = null;
                subjectAdapter.notifyDataSetChanged();
                // The grid is refreshed first so its highlight moves at once while the request is
                // still pending.
                loadFirstKnowledges();
            }
        });

        knowledgeTitle = content.findViewById(R.id.tv_sv_filter_knowledge_title);
        ListView lvKnowledge = (ListView) content.findViewById(R.id.lv_sv_filter_first_knowledge);
        knowledgeAdapter = new NameAdapter(false);
        lvKnowledge.setAdapter(knowledgeAdapter);
        lvKnowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosenKnowledge = knowledgePoints.get(position);
                knowledgeAdapter.notifyDataSetChanged();
            }
        });

        content.findViewById(R.id.tv_sv_filter_confirm).setOnClickListener(this);
        // This call must stay after knowledgeAdapter and knowledgeTitle are assigned, because
        // loadFirstKnowledges uses both; for a null subject it only hides the knowledge section.
        loadFirstKnowledges();
    }

    /** 所选学科的一级知识点 (全部学科时不选知识点) */
    private void loadFirstKnowledges() {
        // The old points and title are cleared first, so the previous subject's points never show
        // while the new request runs or after it fails.
        knowledgePoints.clear();
        knowledgeAdapter.notifyDataSetChanged();
        knowledgeTitle.setVisibility(View.GONE);
        if (chosenSubjectId == null) {
            return;
        }
        // The captured id lets the callback drop a stale reply: if subject 3 is picked and then
        // subject 5 before 3's answer arrives, chosenSubjectId no longer equals 3 and the late
        // data is ignored.
        final Integer requestedSubjectId = chosenSubjectId;
        Map<String, String> params = new HashMap<>();
        params.put("subjectId", String.valueOf(requestedSubjectId));
        StudyTaskManager.getFirstKnowledgeFromSmallVideo(params, new ApiCallbacks.ArrayCallback() {
            @Override
            public void onUIResponse(JSONArray data) {
                if (data == null || !requestedSubjectId.equals(chosenSubjectId)) {
                    return;
                }
                knowledgePoints.clear();
                // Created without an id, this entry is the first row and stands for all of the
                // subject's points.
                KnowledgePoint all = new KnowledgePoint();
                all.setKnowledgeName(context.getString(R.string.sv_filter_all_knowledge));
                knowledgePoints.add(all);
                for (int i = 0; i < data.size(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Each item is serialized back to a string and parsed into KnowledgePoint, so
                    // fields map by name.
                    knowledgePoints.add(JSONObject.parseObject(item.toJSONString(), KnowledgePoint.class));
                }
                knowledgeTitle.setVisibility(View.VISIBLE);
                knowledgeAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; the knowledge list stays empty and its title stays hidden.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sv_filter_confirm) {
            // With nothing chosen, a blank KnowledgePoint is posted, so subscribers still get an
            // event and firstKnowledgeId takes its unset id.
            KnowledgePoint event = chosenKnowledge;
            if (event == null) {
                event = new KnowledgePoint();
            }
            // The static fields are set and the popup dismissed before posting, so a subscriber
            // reloading the list sees the new filters.
            NewSmallVideoFragment.subjectId = chosenSubjectId;
            NewSmallVideoFragment.firstKnowledgeId = event.getKnowledgeId();
            dismiss();
            EventBus.getDefault().post(event);
        }
    }

    /** 学科或知识点的名称, 选中的一项高亮 */
    private class NameAdapter extends BaseAdapter {

        private boolean forSubjects;

        NameAdapter(boolean forSubjects) {
            this.forSubjects = forSubjects;
        }

        @Override
        public int getCount() {
            if (forSubjects) {
                // subjects is kept by reference from the caller and may be null, in which case the
                // grid shows nothing.
                return subjects == null ? 0 : subjects.size();
            }
            return knowledgePoints.size();
        }

        @Override
        public Object getItem(int position) {
            return forSubjects ? subjects.get(position) : knowledgePoints.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(forSubjects ? R.layout.item_sv_filter_subject
                        : R.layout.item_sv_filter_knowledge, parent, false);
            }
            // The cast requires the root of both item layouts to be a TextView.
            TextView name = (TextView) convertView;
            boolean chosen;
            if (forSubjects) {
                SVSubjectSource subject = subjects.get(position);
                name.setText(subject.getSubjectName());
                // With no subject chosen, the entry whose id is null is highlighted; otherwise ids
                // are compared with equals.
                chosen = chosenSubjectId == null ? subject.getSubjectId() == null : chosenSubjectId.equals(subject.getSubjectId());
            } else {
                KnowledgePoint point = knowledgePoints.get(position);
                name.setText(point.getKnowledgeName());
                // With no choice, the id-less first row is highlighted; otherwise only the exact
                // chosen object is, since the list is rebuilt for each subject.
                chosen = chosenKnowledge == null ? point.getKnowledgeId() == null : chosenKnowledge == point;
            }
            name.setSelected(chosen);
            return convertView;
        }
    }
}
