/*
 * Builds the base picker's two ARRAY wheels from CITY_AREAS: the first wheel lists each row's
 * first entry, and the second splits the chosen row's second entry at spaces. Start positions come
 * from looking up the given city and area after normalize(), falling back to the first entry. The
 * city wheel's index is also the row index in CITY_AREAS, so onChanged can hand the new value
 * straight to getAreaData and replace wheel 1.
 */
package com.fendevan.storeapp.general.view;

import android.content.Context;
import android.os.Handler;

import com.fendevan.storeapp.general.R;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

/**
 * Two-wheel picker for an address: the city (縣市) on the first wheel and its areas (鄉鎮市區) on
 * the second, which is rebuilt whenever the city changes. OK returns the base class Bundle, whose
 * "String0" is the city and "String1" the area.
 */
public class StoreAppWheelCityAreaPicker extends StoreAppWheelGeneralPicker
{
  static final String LOG_TAG = "StoreAppWheelCityAreaPicker";
  
  // 臺灣的縣市與其鄉鎮市區（依郵遞區號順序），每列第一個是縣市，第二個是以空白分隔的鄉鎮市區。
  private static final String[][] CITY_AREAS = {
    {"臺北市", "中正區 大同區 中山區 松山區 大安區 萬華區 信義區 士林區 北投區 內湖區 南港區 文山區"},
    {"基隆市", "仁愛區 信義區 中正區 中山區 安樂區 暖暖區 七堵區"},
    {"新北市", "萬里區 金山區 板橋區 汐止區 深坑區 石碇區 瑞芳區 平溪區 雙溪區 貢寮區 新店區 坪林區 烏來區 永和區 中和區 土城區 三峽區 樹林區 鶯歌區 三重區 新莊區 泰山區 林口區 蘆洲區 五股區 八里區 淡水區 三芝區 石門區"},
    {"連江縣", "南竿鄉 北竿鄉 莒光鄉 東引鄉"},
    {"宜蘭縣", "宜蘭市 頭城鎮 礁溪鄉 壯圍鄉 員山鄉 羅東鎮 三星鄉 大同鄉 五結鄉 冬山鄉 蘇澳鎮 南澳鄉"},
    {"新竹市", "東區 北區 香山區"},
    {"新竹縣", "竹北市 湖口鄉 新豐鄉 新埔鎮 關西鎮 芎林鄉 寶山鄉 竹東鎮 五峰鄉 橫山鄉 尖石鄉 北埔鄉 峨眉鄉"},
    {"桃園市", "中壢區 平鎮區 龍潭區 楊梅區 新屋區 觀音區 桃園區 龜山區 八德區 大溪區 復興區 大園區 蘆竹區"},
    {"苗栗縣", "竹南鎮 頭份市 三灣鄉 南庄鄉 獅潭鄉 後龍鎮 通霄鎮 苑裡鎮 苗栗市 造橋鄉 頭屋鄉 公館鄉 大湖鄉 泰安鄉 銅鑼鄉 三義鄉 西湖鄉 卓蘭鎮"},
    {"臺中市", "中區 東區 南區 西區 北區 北屯區 西屯區 南屯區 太平區 大里區 霧峰區 烏日區 豐原區 后里區 石岡區 東勢區 和平區 新社區 潭子區 大雅區 神岡區 大肚區 沙鹿區 龍井區 梧棲區 清水區 大甲區 外埔區 大安區"},
    {"彰化縣", "彰化市 芬園鄉 花壇鄉 秀水鄉 鹿港鎮 福興鄉 線西鄉 和美鎮 伸港鄉 員林市 社頭鄉 永靖鄉 埔心鄉 溪湖鎮 大村鄉 埔鹽鄉 田中鎮 北斗鎮 田尾鄉 埤頭鄉 溪州鄉 竹塘鄉 二林鎮 大城鄉 芳苑鄉 二水鄉"},
    {"南投縣", "南投市 中寮鄉 草屯鎮 國姓鄉 埔里鎮 仁愛鄉 名間鄉 集集鎮 水里鄉 魚池鄉 信義鄉 竹山鎮 鹿谷鄉"},
    {"嘉義市", "東區 西區"},
    {"嘉義縣", "番路鄉 梅山鄉 竹崎鄉 阿里山鄉 中埔鄉 大埔鄉 水上鄉 鹿草鄉 太保市 朴子市 東石鄉 六腳鄉 新港鄉 民雄鄉 大林鎮 溪口鄉 義竹鄉 布袋鎮"},
    {"雲林縣", "斗南鎮 大埤鄉 虎尾鎮 土庫鎮 褒忠鄉 東勢鄉 臺西鄉 崙背鄉 麥寮鄉 斗六市 林內鄉 古坑鄉 莿桐鄉 西螺鎮 二崙鄉 北港鎮 水林鄉 口湖鄉 四湖鄉 元長鄉"},
    {"臺南市", "中西區 東區 南區 北區 安平區 安南區 永康區 歸仁區 新化區 左鎮區 玉井區 楠西區 南化區 仁德區 關廟區 龍崎區 官田區 麻豆區 佳里區 西港區 七股區 將軍區 學甲區 北門區 新營區 後壁區 白河區 東山區 六甲區 下營區 柳營區 鹽水區 善化區 大內區 山上區 新市區 安定區"},
    {"高雄市", "新興區 前金區 苓雅區 鹽埕區 鼓山區 旗津區 前鎮區 三民區 楠梓區 小港區 左營區 仁武區 大社區 岡山區 路竹區 阿蓮區 田寮區 燕巢區 橋頭區 梓官區 彌陀區 永安區 湖內區 鳳山區 大寮區 林園區 鳥松區 大樹區 旗山區 美濃區 六龜區 內門區 杉林區 甲仙區 桃源區 那瑪夏區 茂林區 茄萣區"},
    {"澎湖縣", "馬公市 西嶼鄉 望安鄉 七美鄉 白沙鄉 湖西鄉"},
    {"金門縣", "金沙鎮 金湖鎮 金寧鄉 金城鎮 烈嶼鄉 烏坵鄉"},
    {"屏東縣", "屏東市 三地門鄉 霧臺鄉 瑪家鄉 九如鄉 里港鄉 高樹鄉 鹽埔鄉 長治鄉 麟洛鄉 竹田鄉 內埔鄉 萬丹鄉 潮州鎮 泰武鄉 來義鄉 萬巒鄉 崁頂鄉 新埤鄉 南州鄉 林邊鄉 東港鎮 琉球鄉 佳冬鄉 新園鄉 枋寮鄉 枋山鄉 春日鄉 獅子鄉 車城鄉 牡丹鄉 恆春鎮 滿州鄉"},
    {"臺東縣", "臺東市 綠島鄉 蘭嶼鄉 延平鄉 卑南鄉 鹿野鄉 關山鎮 海端鄉 池上鄉 東河鄉 成功鎮 長濱鄉 太麻里鄉 金峰鄉 大武鄉 達仁鄉"},
    {"花蓮縣", "花蓮市 新城鄉 秀林鄉 吉安鄉 壽豐鄉 鳳林鎮 光復鄉 豐濱鄉 瑞穗鄉 萬榮鄉 玉里鎮 卓溪鄉 富里鄉"},
  };
  
  public StoreAppWheelCityAreaPicker(Context context, String title, String currentCity, String currentArea, Handler outHandler)
  {
    super(context, R.layout.storeapp_wheelitemlayout, title, outHandler);
    
    // Wheels go in slot order: slot 0 is the city and slot 1 the area, which onChanged relies on
    // when it replaces slot 1.
    ArrayList<WheelGeneralData> wheels = new ArrayList<WheelGeneralData>();
    
    WheelGeneralData city = new WheelGeneralData();
    city.style = WHEELDATATYPE.ARRAY;
    // Cities are added in table order, so an index into alArrayDatas is also a row of CITY_AREAS.
    for (int i = 0; i < CITY_AREAS.length; i++)
      city.alArrayDatas.add(CITY_AREAS[i][0]);
    // A city not in the list (or empty, as a new address starts) shows the first one.
    city.defaultValue = Math.max(0, city.alArrayDatas.indexOf(normalize(currentCity)));
    wheels.add(city);
    
    // The area wheel is built from the chosen city's row, so an area from another city is not
    // found and that wheel starts at the first area. Example: currentCity "台北市 " normalizes to
    // "臺北市" (index 0), and "大安區" is index 4 in that row.
    wheels.add(getAreaData(city.defaultValue, currentArea));
    
    setWheelDatas(wheels, R.layout.storeapp_wheelcell);
  }
  
  // 臺/台 are both written; the list uses 臺.
  private static String normalize(String str)
  {
    // A null input becomes an empty string, which no table entry equals, so the caller's indexOf
    // gives -1 and Math.max turns it into 0. trim() drops surrounding spaces; only the single
    // character 台 is replaced.
    return str == null ? "" : str.trim().replace('台', '臺');
  }
  
  // The area wheel of one city, starting at the given area or at its first one.
  private WheelGeneralData getAreaData(int iCity, String currentArea)
  {
    WheelGeneralData area = new WheelGeneralData();
    area.style = WHEELDATATYPE.ARRAY;
    // The table separates areas with single spaces, so the split yields no empty entries.
    for (String strArea : CITY_AREAS[iCity][1].split(" "))
      area.alArrayDatas.add(strArea);
    // When called from onChanged, currentArea is null, so every new city starts at its first area.
    area.defaultValue = Math.max(0, area.alArrayDatas.indexOf(normalize(currentArea)));
    return area;
  }
  
  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue)
  {
    super.onChanged(wheel, oldValue, newValue);
    
    // Wheel ids are slot + 1; a new city brings its own areas, starting at the first.
    if (wheel.getId() - 1 == 0)
      setWheelData(1, getAreaData(newValue, null));
  }
}
