/*
 * Holds one article record as private fields with plain getters and setters, plus two public
 * fields, category and level, that callers use directly. The two derived getters, getHitsText and
 * getImageUrl, are marked JSONField(serialize = false), so fastjson leaves them out when it writes
 * an Article as JSON. They compute display values from hits and image on each call and store
 * nothing.
 */
package app.bean;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.annotation.JSONField;

import androidx.annotation.Nullable;

import java.util.HashMap;

import app.api.ApiEndpoints;

public class Article{

	private String author;
	private String font_type;
	private boolean has_collect;
	private String headline;
	private int hits;
	private int id;
	/**
	 * Raw image object as a map, which may be null; only its "id" entry is read here, by
	 * getImageUrl.
	 */
	@Nullable
	private HashMap<String, Object> image;
	private boolean is_fine;
	private boolean is_pic;
	private String link;
	private int pic_read_page;
	private float pic_read_percent;
	private int pic_style;
	private String show_content;
	private boolean show_direction;
	private String subject;
	private String title;
	private int word_read_page;
	private float word_read_percent;
	private String zoom_image;

	public String getAuthor(){
		return author;
	}
	public String getFont_type(){
		return font_type;
	}
	public boolean getHas_collect(){
		return has_collect;
	}
	public String getHeadline(){
		return headline;
	}
	public int getHits(){
		return hits;
	}

	/**
	 * Counts of 10000 or more are shown in units of 万 with one decimal, using String.format in the
	 * default locale: 12345 becomes 1.2345 and prints as "1.2万", while 9999 stays "9999".
	 */
	@SuppressLint("DefaultLocale")
	@JSONField(serialize = false)
	public String getHitsText(){
		if(hits >= 10000){
			float f = hits / 10000.0f;
			return String.format("%.1f万", f);
		}
		else{
			return ""+hits;
		}
	}

	public int getId(){
		return id;
	}
	@Nullable
	public HashMap<String, Object> getImage(){
		return image;
	}
	/**
	 * Returns null when the map is null, has no "id" entry, or the id is 0; otherwise it appends
	 * the id to ApiEndpoints.getFilesUrl(), so id 57 gives that base followed by "57". The entry
	 * is cast straight to int, so it must be stored as an Integer.
	 */
	@JSONField(serialize = false)
	@Nullable
	public String getImageUrl(){
		if(image == null){
			return null;
		}
		int imageId = 0;
		if(image.containsKey("id"))
			imageId = (int) image.get("id");
		if(imageId == 0){
			return null;
		}
		return ApiEndpoints.getFilesUrl()+imageId;
	}
	public boolean getIs_fine(){
		return is_fine;
	}
	public boolean getIs_pic(){
		return is_pic;
	}
	public String getLink(){
		return link;
	}
	public int getPic_read_page(){
		return pic_read_page;
	}
	public float getPic_read_percent(){
		return pic_read_percent;
	}
	public int getPic_style(){
		return pic_style;
	}
	public String getShow_content(){
		return show_content;
	}
	public boolean getShow_direction(){
		return show_direction;
	}
	public String getSubject(){
		return subject;
	}
	public String getTitle(){
		return title;
	}
	public int getWord_read_page(){
		return word_read_page;
	}
	public float getWord_read_percent(){
		return word_read_percent;
	}
	public String getZoom_image(){
		return zoom_image;
	}

	public void setAuthor(String v){
		author = v;
	}
	public void setFont_type(String v){
		font_type = v;
	}
	public void setHas_collect(boolean v){
		has_collect = v;
	}
	public void setHeadline(String v){
		headline = v;
	}
	public void setHits(int v){
		hits = v;
	}
	public void setId(int v){
		id = v;
	}
	public void setImage(@Nullable HashMap<String, Object> v){
		image = v;
	}
	public void setIs_fine(boolean v){
		is_fine = v;
	}
	public void setIs_pic(boolean v){
		is_pic = v;
	}
	public void setLink(String v){
		link = v;
	}
	public void setPic_read_page(int v){
		pic_read_page = v;
	}
	public void setPic_read_percent(float v){
		pic_read_percent = v;
	}
	public void setPic_style(int v){
		pic_style = v;
	}
	public void setShow_content(String v){
		show_content = v;
	}
	public void setShow_direction(boolean v){
		show_direction = v;
	}
	public void setSubject(String v){
		subject = v;
	}
	public void setTitle(String v){
		title = v;
	}
	public void setWord_read_page(int v){
		word_read_page = v;
	}
	public void setWord_read_percent(float v){
		word_read_percent = v;
	}
	public void setZoom_image(String v){
		zoom_image = v;
	}

	/**
	 * Public fields without accessors, read and written directly by callers.
	 */
	public Category category;

	public int level;

}
