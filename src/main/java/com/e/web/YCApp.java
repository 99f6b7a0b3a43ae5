/*
 * Android Application object that builds and signs every server request and keeps the client's
 * cached session data. request turns a service code and Para into a paged Request, serializes it
 * with the shared ObjectMapper, and getParam encodes and signs it before netControl posts it to
 * index.aspx with the caller's ICallBack. Parsing helpers turn reply JSON back into model objects,
 * mostly returning empty objects on failure. The user, goods, shares, tasks, software and comments
 * are held in fields that the setters and getters share, and logout resets most of them.
 */
package com.e.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.LocationClient;
import com.e.web.model.GoodDetail;
import com.e.web.model.GoodList;
import com.e.web.model.JsonResponse;
import com.e.web.model.Offer;
import com.e.web.model.Para;
import com.e.web.model.Person;
import com.e.web.model.QuestionResponse;
import com.e.web.model.Request;
import com.e.web.model.ShareComments;
import com.e.web.model.ShareContent;
import com.e.web.model.ShareInfo;
import com.e.web.model.ShareResponse;
import com.e.web.model.ShareType;
import com.e.web.model.SoftWare;
import com.e.web.model.Task;
import com.e.web.model.UserInfo;
import com.e.web.weibo.SinaWeiBo;
import com.soldanix.util.ConvertCharSet;
import com.soldanix.util.ICallBack;
import com.soldanix.util.JsonUtil;
import com.soldanix.util.MD5;
import com.soldanix.util.NetUtil;
import com.soldanix.util.PhoneUtil;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The lint suppression covers the SimpleDateFormat below, which is built without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class YCApp extends Application {
	public static final String VERSION="3.4";
	/**
	 * key串
	 */
	public static final String KEY="YOUR_SIGN_KEY";
	
	/**
	 * 渠道号
	 */
	public static final String SPID="YOUR_SP_ID";
	/**
	 * 渠道密码
	 */
	public static final String SPPWD="YOUR_SP_PASSWORD";
	/**
	 * 软件更新
	 */
	public static final String SVC_UPDATE="00000";
	/**
	 * 登录
	 */
	public static final String SVC_LOGIN="00001";
	/**
	 * 注册
	 */
	public static final String SVC_REGISTER="00002";
	/**
	 * 查询首页信息
	 */
	public static final String SVC_REFRESHFIRSTPAGE="00003";
	/**
	 * 查询可兑换的产品列表
	 */
	public static final String SVC_QUERYPRODUCTS="00004";
	/**
	 * 查询产品信息
	 */
	public static final String SVC_PRODUCTINFO="00005";
	/**
	 * 查询网友信息
	 */
	public static final String SVC_QUERYUSERINFO="00006";
	/**
	 * 查询充值记录
	 */
	public static final String SVC_QUERYRECHARGEINFO="00007";
	/**
	 * 查询排行
	 */
	public static final String SVC_QUERYRANKING="00008";
	/**
	 * 查询特权余额
	 */
	public static final String SVC_QUERYPRIVILEGE="00009";
	/**
	 * 查询兑换记录
	 */
	public static final String SVC_QUERYORDER="00010";
	/**
	 * 查询优惠券
	 */
	public static final String SVC_QUERYGIFT="00011";
	/**
	 * 查询免费账户
	 */
	public static final String SVC_QUERYFREEACCOUNT="00012";
	/**
	 * 查询任务
	 */
	public static final String SVC_QUERYTASK="00013";
	/**
	 * 查询分享列表
	 */
	public static final String SVC_QUERYSHARE="00014";
	/**
	 * 查询用户分享记录
	 */
	public static final String SVC_QUERYSHARERECORD="00015";
	/**
	 * 查询软件列表
	 */
	public static final String SVC_QUERYSOFTWARELIST="00016";
	/**
	 * 问答
	 */
	public static final String SVC_QUERYANSWERS="00017";
	/**
	 * 查询用户问答记录
	 */
	public static final String SVC_QUERYANSWERSLIST="00018";
	
	/**
	 * 查询抽奖记录
	 */
	public static final String SVC_QUERYLUCKDRAWCOUNT="00019";
	
	/**
	 * 充状态
	 */
	public static final String SVC_QUERYRECHARGERESOULT="10020";
	
	/**
	 * 充值
	 */
	public static final String SVC_RECHARGE="10000";
	/**
	 * 充值验证
	 */
	public static final String SVC_RECHARGEVERIFI="10001";
	/**
	 * 修改用户信息
	 */
	public static final String SVC_UPDATEUSERINFO="10002";
	/**
	 * 兑换
	 */
	public static final String SVC_EXCHANGEGOLD="10003";
	/**
	 * 领取
	 */
	public static final String SVC_GETREWARD="10004";
	/**
	 * 录入分享记录
	 */
	public static final String SVC_ADDSHARERECORD="10005";
	/**
	 * 修改分享评论
	 */
	public static final String SVC_UPDATESHARECOMMENT="10006";
	/**
	 * 软件下载
	 */
	public static final String SVC_SOFTWAREDOWNLOAD="10007";
	/**
	 * 提交问答答案
	 */
	public static final String SVC_SUBMITANSWER="10008";
	/**
	 * 幸运抽奖
	 */
	public static final String SVC_LUCKDRAW="10009";
	/**
	 * 获取连连富推荐码
	 */
	public static final String SVC_GETLLFRECOMMENDCODE="10010";
	/**
	 * 获取连连富推荐记录
	 */
	public static final String SVC_GETLLFRECOMMENDNUM="10010";
	/**
	 * 意见反馈
	 */
	public static final String SVC_FEEDBACK="10011";
	/**
	 * 找回密码
	 */
	public static final String SVC_FINDPASS="20002";
	/**
	 * 修改密码
	 */
	public static final String SVC_CHANGEPASS="20001";
	
	public static final String TYPE="2";
	/**
	 * 验证码
	 */
	public static final String REGISTER_VERIFY="00021";
	/**
	 * Static, so getImsi and getImei work without an instance; both stay null until initData has
	 * run in onCreate.
	 */
	private static String imsi=null;
	private static String imei=null;
	/**
	 * Formats the local time as a 19-character string that getParam sends as the "t" parameter and
	 * folds into the signature.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 回调函数
	 */
	public static final String CALLBACK="callback";
	
	public NetUtil netControl=new NetUtil();
	/**
	 * Created on the first addGoodDetails, so getGoodDetails must allow for null.
	 */
	private HashMap<String,GoodDetail> goodMap;
	public PhoneUtil phoneControl=new PhoneUtil();
	private Person person;
	private QuestionResponse questions;
	private List<GoodList> goodlist;
	private List<Offer> offers;
	private List<GoodList> searchgoodlist;
	/**
	 * Keyed by share type; setShareList removes a key before putting it again, so a type that is
	 * set again moves to the end of the iteration order.
	 */
	private LinkedHashMap<String,List<ShareInfo>> shareHashMap;
	private List<ShareInfo> hotShares;
	private List<Task> tasks;
	private List<SoftWare> softWares;
	/**
	 * The LocationClient is created before super.onCreate, and initData runs after it, so the IMSI
	 * and IMEI are ready once onCreate returns.
	 */
	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(getApplicationContext());
	
		super.onCreate();
		initData();
	}
	
	private void initData(){
		// phoneControl gets this application before its getters are called.
		phoneControl.setApp(this);
		imsi=phoneControl.getImsi();
		imei=phoneControl.getImei();
	}
	
	/**
	 * Reads from the private "config" preferences file; a key that was never stored comes back as
	 * "" rather than null.
	 */
	public String getPreferences(final String key,final Context context){
		SharedPreferences preferences=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	/**
	 * commit writes synchronously, so the value is on disk when this returns; its boolean result
	 * is ignored.
	 */
	public void setPreferences(final String key,final String value,final Context context){
		SharedPreferences preferences=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor=preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Activities are only added here, so each stays listed until exit finishes it.
	 */
	private List<Activity>activitys=new LinkedList<Activity>();
	
	public void addActivity(final Activity activity){
		activitys.add(activity);
	}
	
	/**
	 * Finishes every registered activity in the order it was added, then System.exit(0) ends the
	 * whole process.
	 */
	public void exit(){
		final Iterator<Activity> itr=activitys.iterator();
		while (itr.hasNext()) {
			itr.next().finish();
		}
		System.exit(0);
	}
	
	/**
	 * 获取imsi号
	 */
	public static String getImsi(){
		return imsi;
	}
	
	public static String getImei(){
		return imei;
	}
	
	/**
	 * Static fields with instance setters; before any setter runs, getLon and getLat return "0.0".
	 */
	private static double longitude;
	private static double latitude;
	private String addr;
	public void setLon(final double lon){
		longitude=lon;
	}
	
	public void setLat(final double lat){
		latitude=lat;
	}
	
	public void setAddr(final String addr){
		this.addr=addr;
	}
	
	public static String getLon(){
		return longitude+"";
	}
	
	public static String getLat(){
		return latitude+"";
	}
	
	/**
	 * Concatenating with "" turns an unset address into the four-character string "null".
	 */
	public String getAddr(){
		return addr+"";
	}

	public LocationClient mLocationClient = null;
	
	/**
	 * Base64-decodes the text as UTF-8, then URL-decodes it, so "a%20b" or "a+b" becomes "a b"; if
	 * the second step throws, the Base64-decoded text is returned as it is.
	 */
	public String decode(String info){
		String result=Base64.decode(info,"UTF-8");
		try {
			result=URLDecoder.decode(result,"UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * 请求服务器
	 * @param svc 接口编号
	 * @param para 接口参数
	 * @param _callback 回调函数
	 */
	public void request(String svc,Para para,ICallBack _callback){
		// Defaults to the first page of ten records: stidx "1", recs "10".
		request(svc,para,"1","10",_callback);
	}
	
	/**
	 * 请求服务器
	 * @param svc 接口编号
	 * @param para 接口参数
	 * @param stidx 起始索引
	 * @param recs 每页最大显示
	 * @param _callback 回调函数
	 */
	public void request(String svc,Para para,String stidx,String recs,ICallBack _callback){
		// Paging values are set on the request before serialization, so they are part of the
		// signed payload.
		Request request=new Request(svc,para);
		request.page.stidx=stidx;
		request.page.recs=recs;
		String json=toJson(request);
		netControl.doPost(getParam(json), "index.aspx",_callback);
	}
	
	private ObjectMapper mapper=new ObjectMapper();
	/**
	 * A null request, or any serialization error, yields "" instead of throwing.
	 */
	public String toJson(Request request){
		String json="";
		if(request!=null){
			try {
				json=mapper.writeValueAsString(request);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	public <T> T getObject(String json, Class<T> c){
		return JsonUtil.parseJson(json, c);
	}
	
	/**
	 * On a parse failure this returns an empty JsonResponse rather than null.
	 */
	public JsonResponse getResponse(String json){
		try {
			return mapper.readValue(json, JsonResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new JsonResponse();
	}
	
	/**
	 * Unlike the other parsers, this catches every Exception and returns null, so callers must
	 * check for null.
	 */
	public ShareResponse getShareResponse(String json){
		try {
			return mapper.readValue(json, ShareResponse.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * On a parse failure this returns an empty ShareComments rather than null.
	 */
	public ShareComments getShareComments(String json){
		try {
			return mapper.readValue(json, ShareComments.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ShareComments();
	}
	
	/**
	 * The empty list is kept when parsing fails, so the result is never null.
	 */
	public List<SoftWare> getSoftWares(String json){
		List<SoftWare> list=new ArrayList<SoftWare>();
		try {
			list=mapper.readValue(json, new TypeReference<List<SoftWare>>(){});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Serialization errors yield "".
	 */
	public String toJson(ShareContent con){
		try {
			return mapper.writeValueAsString(con);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds the four POST fields: "r" is the Base64 of the UTF-8 JSON, "t" is the current
	 * timestamp, and "v" is MD5.encryption applied to r, t and KEY joined in that order. The
	 * receiver needs the same r and t to recompute v. If hashing runs out of memory, v stays "".
	 * The callback field carries "callback" as both name and value.
	 */
	private ArrayList<BasicNameValuePair> getParam(String req){
		try {
			req=new ConvertCharSet().toUTF_8(req);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String r=Base64.encode(req);
		String t=format.format(new Date(System.currentTimeMillis()));
		String v="";
		try {
			v=MD5.encryption(r+t+KEY);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		ArrayList<BasicNameValuePair> param=new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("r", r));
		param.add(new BasicNameValuePair("t", t));
		param.add(new BasicNameValuePair("v", v));
		param.add(new BasicNameValuePair(CALLBACK, CALLBACK));
		return param;
	}
	
	
	private UserInfo userInfo;
	
	public void setUserInfo(UserInfo userInfo){
		this.userInfo=userInfo;
	}
	
	/**
	 * Creates an empty UserInfo on demand, so this never returns null, even after logout.
	 */
	public UserInfo getUserInfo(){
		if(userInfo==null){
			userInfo=new UserInfo();
		}
		return userInfo;
	}
	
	public void setPerson(Person person){
		this.person=person;
	}
	
	public Person getPerson(){
		return person;
	}
	
	public List<Task> getTasks(){
		return tasks;
	}
	
	public void setTasks(List<Task> tasks){
		this.tasks=tasks;
	}
	
	public List<SoftWare> getSoftWareList(){
		return softWares;
	}
	
	public void setSoftWareList(List<SoftWare> list){
		this.softWares=list;
	}
	
	public void setGoodList(List<GoodList> list){
		goodlist=list;
	}
	
	public List<GoodList> getGoodLists(){
		return goodlist;
	}
	
	public void setSearchGoods(List<GoodList> list){
		searchgoodlist=list;
	}
	
	public List<GoodList> getSearchGoods(){
		return searchgoodlist;
	}
	
	
	public QuestionResponse getQuestions(){
		return questions;
	}
	
	public void setQuestions(QuestionResponse questions){
		this.questions=questions;
	}
	
	public List<Offer> getOffers(){
		return offers;
	}
	
	public void setOffers(List<Offer> offers){
		this.offers=offers;
	}
	
	/**
	 * Nulls the user, goods list, hot shares, offers, person, questions, share map, software and
	 * tasks, then calls clean on a new SinaWeiBo. goodMap, searchgoodlist, commentsMap and the
	 * static location values are left as they are.
	 */
	public void logout(){
		setUserInfo(null);
		setGoodList(null);
		setHotShares(null);
		setOffers(null);
		setPerson(null);
		setQuestions(null);
		if(shareHashMap!=null){
			shareHashMap.clear();
			shareHashMap=null;
		}
		setSoftWareList(null);
		setTasks(null);
		SinaWeiBo weibo=new SinaWeiBo();
		weibo.clean();
	}
	
	/**
	 * The map is created on first use, and a null list may be stored under a type.
	 */
	public void setShareList(final String type,final List<ShareInfo> shares){
		if(shareHashMap==null){
			shareHashMap=new LinkedHashMap<String, List<ShareInfo>>();
		}
		if(shareHashMap.containsKey(type)){
			shareHashMap.remove(type);
		}
		shareHashMap.put(type, shares);
	}
	
	/**
	 * Empties the share map but keeps its instance, whereas logout sets it to null.
	 */
	public void cleanShare(){
		if(shareHashMap!=null){
			shareHashMap.clear();
		}
		hotShares=null;
	}
	
	/**
	 * Returns null both for a type that was never stored and for one stored with a null list.
	 */
	public List<ShareInfo> getShares(final String type){
		if(shareHashMap!=null&&shareHashMap.containsKey(type)){
			return shareHashMap.get(type);
		}else{
			return null;
		}
	}
	
	public List<ShareInfo> getHotShares(){
		return hotShares;
	}
	
	public void setHotShares(List<ShareInfo> hotShares){
		this.hotShares=hotShares;
		
	}
	
	/**
	 * Never returns null. When sharetype is null, it gives a new empty list, and through
	 * getUserInfo it may also create the UserInfo.
	 */
	public List<ShareType> getShareTypes(){
		if(getUserInfo().sharetype==null){
			return new ArrayList<ShareType>();
		}
		return getUserInfo().sharetype;
	}
	
	public GoodDetail getGoodDetails(final String id){
		if(goodMap!=null&&goodMap.containsKey(id)){
			return goodMap.get(id);
		}
		return null;
	}
	
	/**
	 * Entries are keyed by details.id, so a later detail with the same id replaces the earlier
	 * one; null details throws NullPointerException.
	 */
	public void addGoodDetails(final GoodDetail details){
		if(goodMap==null){
			goodMap=new HashMap<String, GoodDetail>();
		}
		goodMap.put(details.id,details);
	}
	

	/**
	 * A small comment cache keyed by share id; saveComments keeps it from growing.
	 */
	private HashMap<String,ShareComments> commentsMap=new HashMap<String,ShareComments>();
	
	public ShareComments getShareCommentsById(String shareid){
		return commentsMap.containsKey(shareid)?commentsMap.get(shareid):null;
	}
	
	/**
	 * The size check runs before the put, so the map can reach 11 entries. On the next save it is
	 * cleared and holds one entry, even when the id is already present.
	 */
	public void saveComments(String id,ShareComments comments){
		if(commentsMap.size()>10){
			commentsMap.clear();
		}
		commentsMap.put(id, comments);
	}
	
	/**
	 * An id that is not present is ignored.
	 */
	public void removeComments(String shareid){
		if(commentsMap.containsKey(shareid)){
			commentsMap.remove(shareid);
		}
	}
	
	
}
