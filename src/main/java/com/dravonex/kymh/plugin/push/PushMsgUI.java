/*
 * Shows one push notification as a full-screen card, choosing the card by the page name found in
 * the launching intent. onCreate removes the title bar and calls init. init binds every row view
 * into fields and then calls setMsgContent. setMsgContent joins the "url" and "data" extras around
 * a "data=" marker, then passes the result to the first handler whose page name it contains, or
 * closes the activity if none match. Each handler cuts out the JSON after that marker, reads its
 * keys, and writes into the shared row fields. It also relabels, recolours or hides rows of the
 * one layout, so the fields must be bound before any handler runs.
 */
package com.dravonex.kymh.plugin.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonex.kymh.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：根据推送类型展示不同消息内容
 */
public class PushMsgUI extends Activity {
    private TextView iv_title; //title
    /**
     * Hidden only by setReportOutView; every other screen leaves it as the layout defines it.
     */
    private View view1;
    private TextView status_msgs; //预约状态
    private TextView time_label; //创建时间
    private TextView time_msage; //创建时间内容
    private TextView hospital_label; //医院
    private TextView hospital_msage; //医院内容
    private TextView dept_label; //科别
    private TextView dept_msage; //科别内容
    private TextView clinic_label; //门诊
    private TextView clinic_msage; //门诊
    private TextView patient_label; //病人
    private TextView patient_msage; //病人内容
    private TextView patientdate_label; //就诊日期
    private TextView patientdate_msage; //就诊日期内容
    private TextView patienttime_label; //就诊时间
    private TextView patienttime_msage; //就诊时间内容
    private TextView visitremind_text; //停诊提醒描述
    private TextView error_msg; //失败原因
    private Button btn_ok; //知道了
    private RelativeLayout ll_msgs;
    /**
     * Header strip whose background failure handlers swap for the error drawable; the two recharge
     * handlers set it on either outcome, and other success screens keep the layout's background.
     */
    private View titlecolor;
    /**
     * Made visible and filled only by setReportOutView, from the payload's CONTENT value.
     */
    private TextView reportout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before init calls setContentView, because Android throws a runtime exception
        // when a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Everything happens once per creation; a re-created activity reads the same intent extras
        // again and rebuilds the same card.
        init();
    }

    private void init() {
        // Inflating comes first because every findViewById below searches this layout and would
        // return null without it.
        setContentView(R.layout.push_ui);
        iv_title = (TextView) this.findViewById(R.id.iv_title);
        ll_msgs = (RelativeLayout) this.findViewById(R.id.ll_msgs);
        titlecolor = this.findViewById(R.id.titlecolor);
        status_msgs = (TextView) this.findViewById(R.id.status_msgs);
        time_label = (TextView) this.findViewById(R.id.time_label);
        time_msage = (TextView) this.findViewById(R.id.time_msage);
        hospital_label = (TextView) this.findViewById(R.id.hospital_label);
        hospital_msage = (TextView) this.findViewById(R.id.hospital_msage);
        dept_label = (TextView) this.findViewById(R.id.dept_label);
        dept_msage = (TextView) this.findViewById(R.id.dept_msage);
        clinic_label = (TextView) this.findViewById(R.id.clinic_label);
        clinic_msage = (TextView) this.findViewById(R.id.clinic_msage);
        patient_label = (TextView) this.findViewById(R.id.patient_label);
        patient_msage = (TextView) this.findViewById(R.id.patient_msage);
        patientdate_label = (TextView) this.findViewById(R.id.patientdate_label);
        patientdate_msage = (TextView) this.findViewById(R.id.patientdate_msage);
        patienttime_label = (TextView) this.findViewById(R.id.patienttime_label);
        patienttime_msage = (TextView) this.findViewById(R.id.patienttime_msage);
        visitremind_text = (TextView) this.findViewById(R.id.visitremind);
        error_msg = (TextView) this.findViewById(R.id.error_msg);
        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        view1 = this.findViewById(R.id.view1);
        reportout = (TextView) this.findViewById(R.id.reportout);
        // The only button closes the card; nothing is returned to the caller.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last because every handler writes into the fields bound above.
        setMsgContent();
    }

    private void setMsgContent() {
        Intent intent = getIntent();
        // The extras bundle is dereferenced directly, so the launching intent must carry extras;
        // string keys "url" and "data" are read from it.
        Bundle bundle = intent.getExtras();
        String url = bundle.getString("url");
        String data = bundle.getString("data");
        // Failure text starts INVISIBLE, which keeps its space in the layout; only the failure
        // handlers make it visible and give it a message.
        error_msg.setVisibility(View.INVISIBLE);
        // Joins address and payload so both page name and JSON can be searched in one string. For
        // example, url "a/appoint.html?" and data {"x":1} give "a/appoint.html?data={"x":1}". A
        // missing extra is joined as the text "null".
        data = url + "data=" + data;
        // Prints the whole combined string, payload included, to standard output.
        System.out.println(data);
        if (data != null && !"".equals(data)) {
            // Branches are tested top to bottom and the first substring found wins. The search
            // covers the JSON payload as well, so a page name appearing inside it also counts.
            // None of the listed names is contained in another, so for a plain url the branch
            // order does not change the result.
            if (data.contains("appoint.html")) { //预约成功
                setAppointSuccessView(data);
            } else if (data.contains("appointfailure.html")) {//预约失败
                setAppointErrorView(data);
            } else if (data.contains("register.html")) {//挂号成功
                setRegisterSuccessTextView(data);
            } else if (data.contains("registerfailure.html")) {  //挂号失败
                setRegistErrorView(data);
            } else if (data.contains("payment.html")) { //缴费成功
                setPaymentSuccessView(data);
            } else if (data.contains("paymentfailure.html")) { //缴费失败
                setPaymentErrorView(data);
            } else if (data.contains("appointcancle.html")) {
                setAppointCancleSuccessView(data);
            } else if (data.contains("appointcanclefail.html")) {
                setAppointCancleErrorView(data);
            } else if (data.contains("appoint2regist.html")) {
                setAppoint2RegistSuccessView(data);
            } else if (data.contains("appoint2registfailure.html")) {
                setAppoint2RegistErrorView(data);
            } else if (data.contains("appointDueRemin.html")) {
                setAppointDueRemin(data);
            } else if (data.contains("appointStopRemind.html")) {
                setVisitRemindTextView(data);
            } else if (data.contains("preChargeFee.html")) {
                setPreChargeFeeView(data);
            } else if (data.contains("patientRechagre.html")) {
                setPatientRechareView(data);
            } else if (data.contains("reportout.html")) {
                setReportOutView(data);
            } else {
                // An unrecognised page closes the activity before anything is filled in.
                finish();
            }
        }
    }

    //预约成功
    private void setAppointSuccessView(String data) {
        // Takes everything after the first "data=", skipping its 5 characters. In
        // "a/appoint.html?data={...}" the marker sits at index 15, so the cut starts at 20. If the
        // url itself already contains "data=", the cut starts inside the url instead.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        // nextValue parses one JSON value and the cast below assumes it is an object; only
        // JSONException is caught in this method.
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            // Keys are read in order, and getString throws at the first missing key, so that field
            // and every later one stay null. Without "markDesc", regDate and clinicTime stay null
            // even if present. A JSON null comes back as the string "null", and numbers are
            // returned as their text.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);

            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);

            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);

            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);

            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);

            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);

            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);

        } catch (JSONException e) {
            // The error is only printed; execution continues and the views get whatever was read
            // before the failure.
            e.printStackTrace();
        }

        // setText(null) shows empty text, so unread fields appear blank. Title, status text and
        // row labels keep their layout values; this screen only fills in the values.
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
    }

    //预约失败
    @SuppressLint("NewApi")
    private void setAppointErrorView(String data) {
        // Same payload cut and key order as setAppointSuccessView, so a missing key blanks that
        // field and every later one.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setBackground needs API 16, which is why the NewApi lint check is suppressed on this
        // method; the error drawable marks the header as a failure.
        titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
        status_msgs.setText("预约失败");
        // Status text switches to the error colour; the success screens keep the layout's status
        // colour.
        status_msgs.setTextColor(getResources().getColor(R.color.push_errorcolor));
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
        // error_msg was hidden in setMsgContent; the failure screens reveal it with a fixed
        // message pointing the user to their records.
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText("具体原因请查询预约记录");
    }

    //挂号成功
    private void setRegisterSuccessTextView(String data) {
        // Same cut after "data=" as the other handlers; the registration payload uses regDateTime
        // and amount instead of appMadeDate, regDATE and clinictime.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String patientName = null;
        String markDesc = null;
        String regDateTime = null;
        String amount = null;
        try {
            // This handler catches Exception, so a payload that is not an object, which fails the
            // cast, is also swallowed and leaves all fields blank.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);

            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);

            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);

            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);

            regDateTime = jsonobj.getString("regDateTime");
            Log.d("regDateTime", regDateTime);

            amount = jsonobj.getString("amount");
            Log.d("amount", amount);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses the appointment layout. The time row is relabelled for the registration time, and
        // the visit-date row is relabelled to carry the fee.
        iv_title.setText("挂号提醒");
        status_msgs.setText("挂号成功");
        time_label.setText("挂号时间");
        time_msage.setText(regDateTime);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_label.setText("挂号费");
        patientdate_msage.setText(amount);
        // The fee is drawn in the status colour, matching the success status line.
        patientdate_msage.setTextColor(getResources().getColor(R.color.push_statuscolor));
        // The clinic-time row has no data here. INVISIBLE rather than GONE keeps its space, so
        // surrounding rows do not shift.
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
    }

    //挂号失败界面
    @SuppressLint("NewApi")
    private void setRegistErrorView(String data) {
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String patientName = null;
        String markDesc = null;
        String regDateTime = null;
        String amount = null;
        try {
            // Keys are read in the same order as the success screen; a missing one leaves it and
            // all later fields null.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            regDateTime = jsonobj.getString("regDateTime");
            Log.d("regDATE", regDateTime);
            amount = jsonobj.getString("amount");
            Log.d("clinictime", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same relabelling as the registration success screen, plus the error header, error status
        // colour and failure message.
        iv_title.setText("挂号提醒");
        titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
        status_msgs.setText("挂号失败");
        status_msgs.setTextColor(getResources().getColor(R.color.push_errorcolor));
        time_label.setText("挂号时间");
        time_msage.setText(regDateTime);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_label.setText("挂号费");
        patientdate_msage.setText(amount);
        // The fee uses the error colour here, unlike the success screen's status colour.
        patientdate_msage.setTextColor(getResources().getColor(R.color.push_errorcolor));
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText("具体原因请查询挂号记录,如果已缴费请联系客服进行退费");
    }

    //缴费成功界面
    private void setPaymentSuccessView(String data) {
        // Same cut after "data="; the payment payload uses upper-case keys.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);

        // Parsed with the JSONObject constructor, which throws JSONException when the text does
        // not start with an object; that is caught below along with any other Exception.
        JSONObject jsonobj;
        String DESC_ONE = null;
        String PERFORMED_BY = null;
        String HAS_BY = null;
        String TITME = null;
        String GUIDE = null;
        // DESC_THREE and DESC_TWO start as empty strings rather than null, so joining them below
        // never prints "null" for an absent key. The other keys start as null and show blank.
        String DESC_THREE = "";
        String PAY_DATE = null;
        String DESC_TWO = "";
        try {
            jsonobj = new JSONObject(datajson);
            System.out.println("测试推送后台返回数据"+jsonobj);
            // Each key is read only if its name appears anywhere in the raw text. A name found
            // only inside a value still triggers getString, whose exception jumps to the catch and
            // leaves every later key unread. The read order is PERFORMED_BY, DESC_ONE, HAS_BY,
            // TITME, GUIDE, DESC_THREE, PAY_DATE, DESC_TWO.
            if(datajson.contains("PERFORMED_BY")){
                PERFORMED_BY = jsonobj.getString("PERFORMED_BY");
            }
            if(datajson.contains("DESC_ONE")){
                DESC_ONE = jsonobj.getString("DESC_ONE");
            }
            if(datajson.contains("HAS_BY")){
                HAS_BY = jsonobj.getString("HAS_BY");
            }
            if(datajson.contains("TITME")){
                TITME = jsonobj.getString("TITME");
            }
            if(datajson.contains("GUIDE")){
                GUIDE = jsonobj.getString("GUIDE");
            }
            if(datajson.contains("DESC_THREE")){
                DESC_THREE = jsonobj.getString("DESC_THREE");
            }
            if(datajson.contains("PAY_DATE")){
                PAY_DATE = jsonobj.getString("PAY_DATE");
            }
            if(datajson.contains("DESC_TWO")){
                DESC_TWO = jsonobj.getString("DESC_TWO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These views are looked up here rather than in init because only this screen uses them.
        TextView titme = (TextView) findViewById(R.id.pay_description);
        TextView guide = (TextView) findViewById(R.id.executive_dep_title);
        TextView desc_three = (TextView) findViewById(R.id.pay_invoice);
        View view = findViewById(R.id.kefurexian_xian);
        // The constructor taking a ViewGroup.LayoutParams keeps only width and height from the old
        // params. Any rules the view had are therefore replaced by the single BELOW rule added
        // next, with all four margins zero.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
        //左上右下
        lp.setMargins(0, 0, 0, 0);
        // Places kefurexian_xian directly under pay_invoice, the view that shows DESC_THREE, or
        // DESC_TWO followed by DESC_THREE.
        lp.addRule(RelativeLayout.BELOW, R.id.pay_invoice);
        view.setLayoutParams(lp);
        // TITME and GUIDE may be null and then show blank. guide keeps its layout visibility
        // unless the HAS_BY branch below reveals it.
        titme.setText(TITME);
        guide.setText(GUIDE);
        desc_three.setText(DESC_THREE);
        titme.setVisibility(View.VISIBLE);
        desc_three.setVisibility(View.VISIBLE);
        // DESC_ONE is split on "/" into one grey row per part, appended to executive_dep_content.
        // split drops trailing empty parts, so "A/B/" gives two rows and "/" gives an empty array,
        // which the length check skips. An empty DESC_ONE gives one empty row.
        if(DESC_ONE!=null) {
            String[] descOneParts = DESC_ONE.split("/");
            LinearLayout contentLL = (LinearLayout) findViewById(R.id.executive_dep_content);
            if (descOneParts.length>0){
                for (int i=0;i<descOneParts.length;i++) {
                    TextView tv = new TextView(this);
                    tv.setText(descOneParts[i]);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    // 7 points, each 1/72 inch, with a minimum height of 30 pixels and colour
                    // #999999; the PERFORMED_BY rows below use the same styling.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
                    tv.setMinHeight(30);
                    int color = Color.parseColor("#999999");
                    tv.setTextColor(color);
                    contentLL.addView(tv);
                }
            }
        }
        LinearLayout contentLD = (LinearLayout) findViewById(R.id.executive_dep_item);
        // Only the exact string "YES" selects the performer list. Anything else, including null,
        // puts DESC_TWO followed by DESC_THREE into pay_invoice, so "A" and "B" show as "AB".
        if("YES".equals(HAS_BY)){
            // With HAS_BY "YES" but no PERFORMED_BY, no rows are added, guide is not revealed, and
            // pay_invoice keeps just DESC_THREE.
            if(PERFORMED_BY!=null ) {
                // Each "/"-separated part becomes one row in executive_dep_item, so "X/Y" adds two
                // rows, and the guide title above them is then made visible.
                String[] performedByParts = PERFORMED_BY.split("/");
                for (int i=0;i<performedByParts.length;i++) {
                    TextView tv = new TextView(this);
                    tv.setText(performedByParts[i]);
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7);
                    tv.setMinHeight(30);
                    int color = Color.parseColor("#999999");
                    tv.setTextColor(color);
                    contentLD.addView(tv);
                }
                guide.setVisibility(View.VISIBLE);
            }
        }else{
            desc_three.setText(DESC_TWO+DESC_THREE);
        }

        // Only the title, status and time rows stay. Every other labelled row is hidden with
        // INVISIBLE, keeping its space, while the description views set above carry the details.
        iv_title.setText("缴费提醒");
        status_msgs.setText("缴费成功");
        time_label.setText("缴费时间");
        time_msage.setText(PAY_DATE);
        patient_label.setVisibility(View.INVISIBLE);
        patient_msage.setVisibility(View.INVISIBLE);
        patientdate_label.setVisibility(View.INVISIBLE);
        patientdate_msage.setVisibility(View.INVISIBLE);
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        clinic_label.setVisibility(View.INVISIBLE);
        clinic_msage.setVisibility(View.INVISIBLE);
        dept_label.setVisibility(View.INVISIBLE);
        dept_msage.setVisibility(View.INVISIBLE);
        hospital_label.setVisibility(View.INVISIBLE);
        hospital_msage.setVisibility(View.INVISIBLE);
    }
    /**
     * Changes margins in place only when the view's params already support margins; otherwise it
     * does nothing. requestLayout is needed because editing the params object alone does not
     * schedule a new layout pass.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    //缴费失败
    @SuppressLint("NewApi")
    private void setPaymentErrorView(String data) {
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String HOSPITAL_NAME = null;
        String PAY_DATE = null;
        String ACCOUNT_SUM = null;
        String PATIENT_NAME = null;
        try {
            // Reads upper-case keys in the order HOSPITAL_NAME, PAY_DATE, ACCOUNT_SUM,
            // PATIENT_NAME. Exception is caught, so any failure blanks the failing field and those
            // after it.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            HOSPITAL_NAME = jsonobj.getString("HOSPITAL_NAME");
            Log.d("HOSPITAL_NAME", HOSPITAL_NAME);
            PAY_DATE = jsonobj.getString("PAY_DATE");
            Log.d("PAY_DATE", PAY_DATE);
            ACCOUNT_SUM = jsonobj.getString("ACCOUNT_SUM");
            Log.d("ACCOUNT_SUM", ACCOUNT_SUM);
            PATIENT_NAME = jsonobj.getString("PATIENT_NAME");
            Log.d("PATIENT_NAME", PATIENT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows are repurposed. The department row shows the patient, and the clinic row shows the
        // amount in the error colour; the three lower rows are hidden.
        iv_title.setText("缴费提醒");
        titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
        status_msgs.setText("缴费失败");
        status_msgs.setTextColor(getResources().getColor(R.color.push_errorcolor));
        time_label.setText("缴费时间");
        time_msage.setText(PAY_DATE);
        hospital_msage.setText(HOSPITAL_NAME);
        dept_label.setText("就诊人");
        dept_msage.setText(PATIENT_NAME);
        clinic_label.setText("缴费金额");
        clinic_msage.setText(ACCOUNT_SUM);
        clinic_msage.setTextColor(getResources().getColor(R.color.push_errorcolor));
        patient_label.setVisibility(View.INVISIBLE);
        patient_msage.setVisibility(View.INVISIBLE);
        patientdate_label.setVisibility(View.INVISIBLE);
        patientdate_msage.setVisibility(View.INVISIBLE);
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText("具体原因请查询缴费记录,如果已缴费请联系客服进行退费");
    }

    //取消预约成功
    private void setAppointCancleSuccessView(String data) {
        // Same cut and the same seven appointment keys as setAppointSuccessView, read in the same
        // order.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);

            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);

            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);

            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);

            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);

            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);

            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same rows as the appointment screens; only the title and status text change, and the
        // status keeps the layout's colour.
        iv_title.setText("取消预约提醒");
        status_msgs.setText("取消预约成功");
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
    }

    //取消预约失败
    @SuppressLint("NewApi")
    private void setAppointCancleErrorView(String data) {
        // Same extraction and key order as the cancel success screen.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Error header, error status colour and the appointment-records message, as on the
        // appointment failure screen.
        titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
        iv_title.setText("取消预约提醒");
        status_msgs.setText("取消预约失败");
        status_msgs.setTextColor(getResources().getColor(R.color.push_errorcolor));
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText("具体原因请查询预约记录");
    }

    //预约转挂号成功
    private void setAppoint2RegistSuccessView(String data) {
        // Same cut and appointment keys; Exception is caught, so a non-object payload also leaves
        // every field blank.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the title and status text differ from the appointment success screen.
        iv_title.setText("预约转挂号提醒");
        status_msgs.setText("预约转挂号成功");
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
    }

    //预约转挂号失败
    @SuppressLint("NewApi")
    private void setAppoint2RegistErrorView(String data) {
        // Same extraction and key order as the success variant.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String appMadeDate = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        String clinicTime = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            appMadeDate = jsonobj.getString("appMadeDate");
            Log.d("appMadeDate", appMadeDate);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
            clinicTime = jsonobj.getString("clinictime");
            Log.d("clinictime", clinicTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same failure styling and message as the appointment failure screen.
        titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
        iv_title.setText("预约转挂号提醒");
        status_msgs.setText("预约转挂号失败");
        status_msgs.setTextColor(getResources().getColor(R.color.push_errorcolor));
        time_msage.setText(appMadeDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_msage.setText(regDate);
        patienttime_msage.setText(clinicTime);
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText("具体原因请查询预约记录");
    }

    // 接收预约或者挂号系统的就诊提醒
    private void setAppointDueRemin(String data) {
        // Same cut after "data="; this payload has no creation time or clinic time.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        try {
            // markDesc is read before patientName, so a missing markDesc leaves patientName and
            // regDate null.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_title.setText("就诊提醒");
        // The status text is fixed to announce a visit tomorrow; regDate is shown as given and
        // never compared with the current date.
        status_msgs.setText("明日您有就诊安排,请按时就诊");
        // The creation-time row is relabelled to show the visit date from regDATE; both lower rows
        // are hidden.
        time_label.setText("就诊时间");
        time_msage.setText(regDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_label.setVisibility(View.INVISIBLE);
        patientdate_msage.setVisibility(View.INVISIBLE);
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
    }

    //停诊提醒
    private void setVisitRemindTextView(String data) {
        // Same cut and the same five keys, in the same order, as setAppointDueRemin.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String deptName = null;
        String patientName = null;
        String markDesc = null;
        String regDate = null;
        try {
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            deptName = jsonobj.getString("deptName");
            Log.d("deptName", deptName);
            markDesc = jsonobj.getString("markDesc");
            Log.d("markDesc", markDesc);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            regDate = jsonobj.getString("regDATE");
            Log.d("regDATE", regDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_title.setText("停诊提醒");
        status_msgs.setText("停诊提醒");
        // The visit date goes into the clinic-time row. The creation-time and visit-date rows are
        // hidden and the fixed notice visitremind_text is shown.
        patienttime_msage.setText(regDate);
        hospital_msage.setText(hospitalName);
        dept_msage.setText(deptName);
        clinic_msage.setText(markDesc);
        patient_msage.setText(patientName);
        patientdate_label.setVisibility(View.INVISIBLE);
        patientdate_msage.setVisibility(View.INVISIBLE);
        time_label.setVisibility(View.INVISIBLE);
        time_msage.setVisibility(View.INVISIBLE);
        visitremind_text.setVisibility(View.VISIBLE);
    }

    //住院充值提醒
    private void setPreChargeFeeView(String data) {
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String patientName = null;
        String inHosNo = null;
        String chargeTime = null;
        String chargeAmount = null;
        String realAmount = null;
        String flag = null;
        try {
            // flag is read last, so any missing earlier key leaves it null and the card shows
            // failure.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            inHosNo = jsonobj.getString("inHosNo");
            Log.d("inHosNo", inHosNo);
            chargeTime = jsonobj.getString("chargeTime");
            Log.d("chargeTime", chargeTime);
            chargeAmount = jsonobj.getString("chargeAmount");
            Log.d("chargeAmount", chargeAmount);
            realAmount = jsonobj.getString("realAmount");
            Log.d("realAmount", realAmount);
            flag = jsonobj.getString("flag");
            Log.d("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_title.setText("住院充值提醒");
        // Only the string "12" selects success, and getString turns a numeric 12 into "12", so
        // both forms match. Any other value, including null, selects failure. Both branches set
        // the header drawable explicitly.
        if ("12".equals(flag)) {
            status_msgs.setText("充值成功");
            titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleok_bg));
        } else {
            titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
            status_msgs.setText("充值失败");
        }
        // Rows are repurposed: the department row shows the patient, the clinic row the inHosNo
        // value, and the patient row the charge amount.
        time_label.setText("充值时间：");
        time_msage.setText(chargeTime);
        hospital_msage.setText(hospitalName);
        dept_label.setText("病人姓名");
        dept_msage.setText(patientName);
        clinic_label.setText("住院号");
        clinic_msage.setText(inHosNo);
        patient_label.setText("充值金额");
        patient_msage.setText(chargeAmount);
        // The available-amount row appears only for a non-empty realAmount. Both "" and null, from
        // parsing that stopped earlier, hide it.
        if (null != realAmount && realAmount.length() >= 1) {
            patientdate_label.setText("可用金额");
            patientdate_msage.setText(realAmount);
        } else {
            patientdate_label.setVisibility(View.INVISIBLE);
            patientdate_msage.setVisibility(View.INVISIBLE);
        }
        // The clinic-time row and the stop notice are always hidden on this card.
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        visitremind_text.setVisibility(View.INVISIBLE);
    }

    //就诊卡充值提醒
    private void setPatientRechareView(String data) {
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String hospitalName = null;
        String patientName = null;
        String cardNo = null;
        String chargeTime = null;
        String chargeAmount = null;
        String realAmount = null;
        String flag = null;
        try {
            // Same key order as the inpatient card, with cardNo in place of inHosNo; flag is again
            // last, so an earlier failure forces the failure branch.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            hospitalName = jsonobj.getString("hospitalName");
            Log.d("hospitalName", hospitalName);
            patientName = jsonobj.getString("patientName");
            Log.d("patientName", patientName);
            cardNo = jsonobj.getString("cardNo");
            Log.d("inHosNo", cardNo);
            chargeTime = jsonobj.getString("chargeTime");
            Log.d("chargeTime", chargeTime);
            chargeAmount = jsonobj.getString("chargeAmount");
            Log.d("chargeAmount", chargeAmount);
            realAmount = jsonobj.getString("realAmount");
            Log.d("realAmount", realAmount);
            flag = jsonobj.getString("flag");
            Log.d("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_title.setText("就诊卡充值提醒");
        // Only the string "14", or a numeric 14 read as text, selects success; anything else,
        // including null, shows failure.
        if ("14".equals(flag)) {
            status_msgs.setText("充值成功");
            titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleok_bg));
        } else {
            titlecolor.setBackground(getResources().getDrawable(R.drawable.corners_titleerror_bg));
            status_msgs.setText("充值失败");
        }
        time_label.setText("充值时间：");
        time_msage.setText(chargeTime);
        hospital_msage.setText(hospitalName);
        dept_label.setText("病人姓名");
        dept_msage.setText(patientName);
        // The clinic row is relabelled for the card number from cardNo; the other rows match the
        // inpatient recharge card.
        clinic_label.setText("就诊卡");
        clinic_msage.setText(cardNo);
        patient_label.setText("充值金额");
        patient_msage.setText(chargeAmount);
        // Same rule as the inpatient card: an empty or null realAmount hides the available-amount
        // row.
        if (null != realAmount && realAmount.length() >= 1) {
            patientdate_label.setText("可用金额");
            patientdate_msage.setText(realAmount);
        } else {
            patientdate_label.setVisibility(View.INVISIBLE);
            patientdate_msage.setVisibility(View.INVISIBLE);
        }
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        visitremind_text.setVisibility(View.INVISIBLE);
    }

    //报告出具
    private void setReportOutView(String data) {
        // Same cut after "data="; this payload holds three upper-case keys: MSG_TITLE, TITLE and
        // CONTENT.
        String datajson = data.substring(
                data.indexOf("data=") + 5, data.length());
        Log.d("datajson", datajson);
        JSONTokener jsonParser = new JSONTokener(datajson);
        String msgTitle = null;
        String title = null;
        String content = null;
        try {
            // MSG_TITLE, TITLE and CONTENT are read in that order; a missing key blanks it and the
            // ones after it.
            JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
            msgTitle = jsonobj.getString("MSG_TITLE");
            Log.d("msgTitle", msgTitle);
            title = jsonobj.getString("TITLE");
            Log.d("title", title);
            content = jsonobj.getString("CONTENT");
            Log.d("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other cards, the header title comes from the payload rather than a fixed
        // string.
        iv_title.setText(msgTitle);
        status_msgs.setText(title);
        reportout.setText(content);
        // The report text is revealed while every labelled row and view1 are hidden, leaving only
        // header, status and report body.
        reportout.setVisibility(View.VISIBLE);
        time_label.setVisibility(View.INVISIBLE);
        time_msage.setVisibility(View.INVISIBLE);
        patient_label.setVisibility(View.INVISIBLE);
        patient_msage.setVisibility(View.INVISIBLE);
        patientdate_label.setVisibility(View.INVISIBLE);
        patientdate_msage.setVisibility(View.INVISIBLE);
        patienttime_label.setVisibility(View.INVISIBLE);
        patienttime_msage.setVisibility(View.INVISIBLE);
        clinic_label.setVisibility(View.INVISIBLE);
        clinic_msage.setVisibility(View.INVISIBLE);
        dept_label.setVisibility(View.INVISIBLE);
        dept_msage.setVisibility(View.INVISIBLE);
        hospital_label.setVisibility(View.INVISIBLE);
        hospital_msage.setVisibility(View.INVISIBLE);
        view1.setVisibility(View.INVISIBLE);
    }
}
