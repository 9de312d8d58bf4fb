/*
 * Collects case search criteria (year, court, case word, number and party name), validates them,
 * and opens CaseJyResultActivity with them as intent extras. initComponent binds the views and
 * then calls setCaseSelectContent, which restores the last saved criteria from the
 * "selectContentJy" preferences. Tapping the court field opens CourtChooseActivity for a result.
 * onActivityResult then stores the chosen court number and both court names in fields that the
 * save and search steps also read. A search runs only when checkData passes, and the criteria are
 * saved before the result screen starts.
 */
package com.bradenia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradenia.essfgk.R;
import com.bradenia.util.DialogTool;
import com.bradenia.util.Tools;

import java.util.Calendar;

/**
 * 功能说明：案件查询界面
 */
public class CaseJyDetailActivity extends Activity  implements View.OnClickListener{
    private TextView tv_title;
    private Button btn_back;
    private Button btn_right;
    private EditText et_nd;
    private EditText et_court;
    private EditText et_caseword;
    private EditText et_bh;
    private EditText et_dsrmc;
    private Button btn_ajcx;
    private LinearLayout ll_searchAj;
    private ProgressDialog pdialog = null;
    /**
     * Court number sent with the search. It is set from preferences at startup and from the court
     * chooser's result, and is never read back from et_court, which shows only the full name.
     */
    private String courtnoChoosed;
    /**
     * The full and short court names are kept next to courtnoChoosed so that all three are saved
     * and restored together.
     */
    private String fullnameChoosed;
    private String abbrnameChoosed;
    
    /** 
	 * {@inheritDoc}
	 */ 
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.case_detail_jy);
       initComponent();
       // Keeps the soft keyboard hidden when the screen opens, even though it has edit fields.
       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);      
    }

    /**
     * 功能说明：初始化控件
     */
    private void initComponent() {
        ll_searchAj=(LinearLayout)findViewById(R.id.ll_searchAj_jy);
        et_nd=(EditText)findViewById(R.id.et_nd_jy);
        // Defaults the year to the current calendar year. setCaseSelectContent below sets this
        // field again from preferences, so this default holds only until that call.
        et_nd.setText(Calendar.getInstance().get(Calendar.YEAR)+"");
        et_court=(EditText)findViewById(R.id.et_court_jy);
        et_caseword=(EditText)findViewById(R.id.et_caseword_jy);
        et_dsrmc=(EditText)findViewById(R.id.et_dsrmc_jy);
        et_bh=(EditText)findViewById(R.id.et_bh_jy);
        // The court field is picked rather than typed: a click on it reaches this activity's
        // onClick, which opens the chooser.
        et_court.setOnClickListener(this);
        // This must run after all four edit fields are bound, since it writes into each of them.
        setCaseSelectContent();
        btn_ajcx=(Button)findViewById(R.id.btn_ajcx_jy);
        btn_ajcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure checkData shows its own toast, so nothing else happens here.
                if(checkData()){
                    Intent i=new Intent(CaseJyDetailActivity.this,CaseJyResultActivity.class);
                    String nd=et_nd.getText().toString();
                    String caseword=et_caseword.getText().toString();
                    String bh=et_bh.getText().toString();
                    String dsrmc=et_dsrmc.getText().toString();
                    i.putExtra("nd", nd);
                    // The court is passed by its number, not by the name shown in et_court.
                    i.putExtra("courtnoChoosed", courtnoChoosed);
                    i.putExtra("caseword", caseword);
                    i.putExtra("bh", bh);
                    i.putExtra("dsrmc", dsrmc);
                    // Criteria are saved before the result screen starts, so the next visit
                    // restores them.
                    saveCaseSelectContent();
                    startActivity(i);
                }
            }
        });
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("案件信息");
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setText("关闭");
        btn_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();                
            }
        });
        btn_right=(Button)findViewById(R.id.btn_right);
        btn_right.setText("查询");
        btn_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reveals the search panel and hides the button that revealed it.
                ll_searchAj.setVisibility(View.VISIBLE);
                btn_right.setVisibility(View.INVISIBLE);
            }
        });
        // The right button starts hidden.
        btn_right.setVisibility(View.INVISIBLE);
    }

    /**
     *
     * 功能说明：保存案件检索条件
     */
    public void saveCaseSelectContent() {
        String caseword = et_caseword.getText().toString();
        String bh = et_bh.getText().toString();
        String dsr=et_dsrmc.getText().toString();
        String nd=et_nd.getText().toString();

        // Each value is saved under the key that setCaseSelectContent reads. The party name is
        // stored as "dsr", although the intent extra is named "dsrmc".
        Tools.editPre(this, "selectContentJy", "courtnoChoosed", courtnoChoosed);
        Tools.editPre(this, "selectContentJy", "caseword", caseword);
        Tools.editPre(this, "selectContentJy", "bh", bh);
        Tools.editPre(this, "selectContentJy", "dsr", dsr);
        Tools.editPre(this, "selectContentJy", "fullnameChoosed", fullnameChoosed);
        Tools.editPre(this, "selectContentJy", "abbrnameChoosed", abbrnameChoosed);
        Tools.editPre(this, "selectContentJy", "nd", nd);
                
    }
    
    /**
     * 
     * 功能说明：读取之前保存的案件检索条件
     */
    public void setCaseSelectContent(){
        // Restores the court number and both names, so a search can run without choosing the court
        // again.
        courtnoChoosed = Tools.getStringFromPre(this, "selectContentJy", "courtnoChoosed");
        fullnameChoosed = Tools.getStringFromPre(this, "selectContentJy", "fullnameChoosed");
        abbrnameChoosed = Tools.getStringFromPre(this, "selectContentJy", "abbrnameChoosed");
        
        // The court field shows the full name, while the number stays in courtnoChoosed.
        et_court.setText(Tools.getStringFromPre(this, "selectContentJy", "fullnameChoosed"));
        et_nd.setText(Tools.getStringFromPre(this, "selectContentJy", "nd"));
        et_caseword.setText(Tools.getStringFromPre(this, "selectContentJy", "caseword"));
        et_bh.setText(Tools.getStringFromPre(this, "selectContentJy", "bh"));
        et_dsrmc.setText(Tools.getStringFromPre(this, "selectContentJy", "dsr"));
    }



    /** 
	 * {@inheritDoc}
	 */ 
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 
	 * {@inheritDoc}
	 */ 
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    /** 
	 * {@inheritDoc}
	 */ 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 updates the court, and CourtChooseActivity sets that code on a row
        // tap. Leaving the chooser with its cancel button gives a different code, so the earlier
        // choice stays.
        switch(resultCode){
            case 1:
                // The names are read under the extras keys that CourtChooseActivity puts.
                Bundle b=data.getExtras();
                this.courtnoChoosed=b.getString("courtno");
                this.fullnameChoosed=b.getString("fullname");
                this.abbrnameChoosed=b.getString("abbrname");
                et_court.setText(this.fullnameChoosed);
                break;
            default:
                break;
        }
    }
    
    /** 
	 * {@inheritDoc}
	 */ 
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.et_court_jy:
                Intent i=new Intent(this,CourtChooseActivity.class);
                i.putExtra("flag", "1");
                // Flag "1" makes the chooser put an "all courts" row first.
                startActivityForResult(i,10000);
                break;
            default:
                break;
        }
    }
    
    /** 
     * 功能说明：检查数据有效性
     */ 
    public boolean checkData(){
        StringBuffer msg=new StringBuffer("");
        boolean result;
        // A court is required. Choosing "all courts" fills the field with that label, so that
        // choice also passes.
        if(et_court.getText().toString().equals("")){
            msg.append("请选择法院\n");
        }
        // The year must be four digits, compared as a string against "1900" and "2900".
        // "2024" passes and "1899" fails. An empty year is allowed.
        if(!et_nd.getText().toString().equals("")  &&(!et_nd.getText().toString().matches("\\d{4}")||et_nd.getText().toString().compareTo("1900")<0||et_nd.getText().toString().compareTo("2900")>0)){
            msg.append("请输入正确的年度\n");
        }else if(!et_bh.getText().toString().equals("") && et_bh.getText().toString().startsWith("0")){
            msg.append("请输入正确的编号\n");
        }
        // An empty message means every check passed. Otherwise all collected messages show
        // together in one toast.
        if(msg.toString().equals("")){
            result=true;
        }else{
            DialogTool.toast(this, msg.toString());
            result=false;
        }
        return result;
    }
}
