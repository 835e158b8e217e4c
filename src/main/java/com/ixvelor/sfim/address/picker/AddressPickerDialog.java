package com.ixvelor.sfim.address.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.meeting.ui.loop.LoopView;
import com.ixvelor.sfim.meeting.ui.loop.OnLoopSelectListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市地址选择组件
 */
public class AddressPickerDialog {

    private final String logTag = this.getClass().getSimpleName();
    private Context context;
    private AddressSelectListener listener;

    private List<String> provinces;
    private List<String> cities;
    private List<String> districts;
    private Map<String,List<String>> citiesByProvince;
    private Map<String,List<String>> districtsByCity;
    private JSONArray cityList;
    private JSONObject cityJson;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    private Dialog dialog;
    private View contentView;
    private LoopView dateLoop;
    private LoopView hourLoop;
    private LoopView minuteLoop;
    private TextView cancelButton;
    private TextView confirmButton;

    public AddressPickerDialog(Context ctx, AddressSelectListener listener) {
        this.context = ctx;
        this.listener = listener;
        init();
    }

    public void init() {
        loadCityData();

        initDefaultSelection();

        showDialog();
    }

    private void showDialog() {
        if (dialog != null) {
            return;
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.common_date_dialog, null);
        dateLoop = (LoopView) contentView.findViewById(R.id.date);
        hourLoop = (LoopView) contentView.findViewById(R.id.hour);
        minuteLoop = (LoopView) contentView.findViewById(R.id.minute);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_meeting_dialog_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.confirm);

        dateLoop.setWidthWeight(3);
        hourLoop.setWidthWeight(3);
        minuteLoop.setWidthWeight(3);

        dateLoop.setItems(provinces);
        hourLoop.setItems(cities);
        minuteLoop.setItems(districts);

        dateLoop.setTextSize(15);
        hourLoop.setTextSize(15);
        minuteLoop.setTextSize(15);

        dateLoop.setInitPosition(provinceIndex);
        hourLoop.setInitPosition(cityIndex);
        minuteLoop.setInitPosition(districtIndex);

        dialog = new AlertDialog.Builder(context, R.style.ShortcutDialog).create();
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setContentView(contentView);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(com.zenrinex.avchat.R.color.white);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String province = provinces.get(provinceIndex);
                    String city = cities.get(cityIndex);
                    String district = districts == null || districts.isEmpty() ? "" : districts.get(districtIndex);
                    boolean isProcessed = listener.onAddressSelected(province, city, district);
                    if (isProcessed) {
                        return;
                    }
                }
                dialog.dismiss();
            }
        });

        dateLoop.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelected(int index) {
                provinceIndex = index;
                String province = provinces.get(index);
                cities = citiesByProvince.get(province);

                cityIndex = 0;
                hourLoop.reset();
                hourLoop.setItems(cities);
                String city = cities.get(cityIndex);
                updateDistricts(city);
            }
        });

        hourLoop.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelected(int index) {
                cityIndex = index;
                String city = cities.get(index);
                updateDistricts(city);
            }
        });

        minuteLoop.setListener(new OnLoopSelectListener() {
            @Override
            public void onSelected(int index) {
                districtIndex = index;
            }
        });

    }

    private void initDefaultSelection() {
        provinceIndex = 0;
        cityIndex = 0;
        districtIndex = 0;

        cities = citiesByProvince.get(provinces.get(provinceIndex));
        if (districtsByCity.containsKey(cities.get(cityIndex))) {
            districts = districtsByCity.get(cities.get(cityIndex));
        }
    }

    private void loadCityData() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream inputStream = context.getAssets().open("city/city.json");

            String text = "";
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (null != (text = bufferedReader.readLine())) {
                stringBuilder.append(text);
            }
            inputStream.close();

            cityJson = JSON.parseObject(stringBuilder.toString());
            cityList = cityJson.getJSONArray("citylist");
            provinces = new ArrayList<>();
            citiesByProvince = new HashMap<String, List<String>>();
            districtsByCity = new HashMap<String, List<String>>();

            for (int i = 0 ; i < cityList.size() ; i++) {
                JSONObject provinceObj = cityList.getJSONObject(i);
                provinces.add(provinceObj.getString("p"));
                parseProvince(provinceObj);
            }
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
    }

    private void parseProvince(JSONObject provinceObj) {
        if (provinceObj.containsKey("c")) {
            JSONArray cc = provinceObj.getJSONArray("c");
            List<String> cs = new ArrayList<String>();

            for (int i = 0 ; i < cc.size() ; i++){
                JSONObject cityObj = cc.getJSONObject(i);
                cs.add(cityObj.getString("n"));
                parseCity(cityObj);
            }

            citiesByProvince.put(provinceObj.getString("p"), cs);
        }
    }

    private void parseCity(JSONObject cityObj) {
        if (cityObj.containsKey("a")) {
            JSONArray ad = cityObj.getJSONArray("a");
            List<String> as = new ArrayList<String>();

            for (int i = 0 ; i < ad.size() ; i++){
                JSONObject areaObj = ad.getJSONObject(i);
                as.add(areaObj.getString("s"));
            }

            districtsByCity.put(cityObj.getString("n"), as);
        }
    }

    public void updateDistricts(String city) {
        districts = districtsByCity.containsKey(city) ? districtsByCity.get(city) : null;

        districtIndex = 0;
        minuteLoop.reset();
        minuteLoop.setItems(districts);
    }

    public interface AddressSelectListener {

        boolean onAddressSelected(String province, String city, String district);

    }

}
