/*
 * Shows a single-choice list of subject attribute options read from the bundled "subjectAttr.json"
 * asset, and preselects the entry whose value equals the "SubjectAttr" string in the launching
 * intent. initView sets up the action bar and list, then calls filledData, which fills
 * subjectAttrList, subjectAttrStrings and the isSelect map before the adapter is built from them.
 * A tap on a list row moves the single true flag in isSelect and records the picked code and
 * label. The commit button returns the label as the activity result and sends the code to the
 * user-info update under the "wenLike" key.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.user.data.SubjectAttribute;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.braravik.LearningCenter.user.viewModel.UserInfoCustomAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends AbstractActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private UserInfoCustomAdapter adapter;
    private String subjectAttr;
    private String selectedSubjectAttr ;
    private String selectedSubject_id ;
    /**
     * Maps list position to whether that row is checked; the same map is handed to the adapter, so
     * changes made here appear once adapter.onRefresh runs.
     */
    private HashMap<Integer, Boolean> isSelect;

    /**
     * Index of the checked row; stays 0 when no entry matches the incoming value.
     */
    private int selectPosition;
    private List<SubjectAttribute> subjectAttrList ;
    private List<String> subjectAttrStrings ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_attr);
        initView();
    }

    /**
     * filledData must run before the adapter is constructed, because the adapter is given
     * subjectAttrStrings and isSelect at that point.
     */
    public void initView(){
        subjectAttr = getIntent().getStringExtra("SubjectAttr");
        isSelect = new HashMap<Integer,Boolean>();

        final View ibBack = findViewById(R.id.ib_action_back);
        ibBack.setOnClickListener(this);

        TextView tvActionBackText = (TextView)findViewById(R.id.tv_action_back_text);
        tvActionBackText.setText(R.string.action_title_content);
        tvActionBackText.setOnClickListener(this);

        //返回、标题栏，确定
        TextView tvActionTitleContent = (TextView)findViewById(R.id.tv_action_title_content) ;
        tvActionTitleContent.setText(R.string.user_detail_info_subject_attribute);

        TextView tvActionCommit = (TextView)findViewById(R.id.tv_action_commit) ;
        tvActionCommit.setVisibility(View.VISIBLE);
        tvActionCommit.setOnClickListener(this);

        ListView subAttrsLv = (ListView)findViewById(R.id.lv_subject_attrs) ;

        filledData();

        adapter = new UserInfoCustomAdapter(this,subjectAttrStrings, isSelect);
        subAttrsLv.setAdapter(adapter);
        subAttrsLv.setOnItemClickListener(this);
    }


    /**
     * Position i in the JSON array is also the index in subjectAttrList and subjectAttrStrings and
     * the key in isSelect, and onItemClick relies on that alignment. On an IO or JSON error the
     * stack trace is printed and the list shows whatever was added, possibly nothing.
     */
    private void filledData() {
        subjectAttrList = new ArrayList<>();
        subjectAttrStrings = new ArrayList<>();
        try {
            AssetManager am = getResources().getAssets();
            InputStream is = am.open("subjectAttr.json");
            int size = is.available();

            byte[] buffer = new byte[size];

            // The whole asset is read into a buffer sized by available(); the bytes are then
            // decoded with the platform default charset.
            is.read(buffer);


            String json = new String(buffer);

            JSONArray jsonArray = new JSONArray(json);

            List<String> subjectAttrDate = new ArrayList<String>();

            for (int i = 0;i<jsonArray.length() ; i++){

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SubjectAttribute subjectAttribute = new SubjectAttribute();

                subjectAttribute.parseJSON(jsonObject);

                subjectAttrList.add(subjectAttribute);

                String subjectValue = subjectAttribute.getSubjectValue();

                subjectAttrDate.add(subjectValue);

                // Example: if the intent value equals the third entry's value, isSelect becomes
                // {0:false, 1:false, 2:true, ...} and selectPosition is 2. If several entries
                // match, all of them are flagged true and the last one sets selectPosition.
                if (subjectValue.equals(subjectAttr)){
                    isSelect.put(i, true);
                    selectPosition = i;
                }else{
                    isSelect.put(i, false);
                }
            }

            // Labels are copied in only after the loop finishes, so a parse error partway through
            // leaves subjectAttrStrings empty while subjectAttrList holds the entries parsed so
            // far.
            subjectAttrStrings.addAll(subjectAttrDate);


        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v!=null){
            int id = v.getId();

            switch (id){
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    finish();
                    break;
                case R.id.tv_action_commit:
                    // Both selected values are set only in onItemClick; without a tap, the result
                    // extra and the "wenLike" parameter carry null.
                    Intent intent = new Intent();
                    intent.putExtra("SubjectAttr", selectedSubjectAttr);
                    setResult(ResultCode.RES_CODE_SET_SUBJECT_ATTR_SUCCESS,intent);

                    HashMap<String,String> params = new HashMap<String,String>();
                    params.put("wenLike", selectedSubject_id);

                    // finish() runs right after this call and does not wait for its response.
                    UserInfoManager.updataUserInfo(params,this,this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the old position before setting the new one keeps a single checked row.
        // Example: with row 2 checked, a tap on row 4 sets 2 to false and 4 to true, and
        // selectPosition becomes 4.
        isSelect.put(selectPosition, false);
        isSelect.put(position, true);
        selectPosition = position;
        adapter.onRefresh();

        // The code is sent to the server, while the label text taken from the adapter is what
        // returns to the caller.
        selectedSubject_id = subjectAttrList.get(selectPosition).getSubjectCode();
        selectedSubjectAttr = adapter.getItem(selectPosition).toString();
    }

}
