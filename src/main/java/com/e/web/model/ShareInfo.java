/*
 * Share summary with short field names; two setters transform their input: setT stores
 * DateUtil.getTimeDistance of the time and setDis stores a kilometre label.
 */
package com.e.web.model;

import com.soldanix.util.DateUtil;

public class ShareInfo {
	private String shareid;
	private String b;
	private String n;
	private String t;
	private String d;
	private String dis;
	private String addr;
	private String smallavatar;
	
	
	public String getShareid() {
		return shareid;
	}
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	public String getB() {
		return b;
	}
	public void setB(String image) {
		this.b = image;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = DateUtil.getTimeDistance(t);
	}
	public String getD() {
		return d;
	}
	public void setD(String d) {
		this.d = d;
	}
	
	public String getDis() {
		return dis;
	}
	
	public void setDis(String dis) {
		this.dis = toKilometres(dis);
	}
	
	public String getAddr() {
		return addr;
	}
	
	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	public String getSmallavatar() {
		return smallavatar;
	}
	
	public void setSmallavatar(String smallavatar) {
		this.smallavatar = smallavatar;
	}
	
	
	

	// 米转公里，最多保留两位小数
	private String toKilometres(String metres){
		  
		// Unparseable input is logged and left at 1000 metres, which becomes 1 km and so gets the
		// within-1-km label.
		double t =1000;
		
		try{
			t =Double.parseDouble(metres); 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		

		 t /=1000;
		 // Above 1 km the value is truncated, not rounded, to at most two decimals: 2345.6 m gives
		 // 2.3456 and shows as 2.34公里, while 1500 gives 1.5公里.
		 if(t>1)
		 {
			 String s = t+"";
             return ""+s.substring(0,Math.min(s.indexOf(".")+3,s.length()))+"公里";
		 }
		 else
		 {
			 // Distances of 1000 metres or less, negatives included, get this fixed label.
			 return "1公里内"; 
		 }
	}
	

}
