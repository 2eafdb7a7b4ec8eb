/*
 * Wraps one SQLite database of televisions, messages, tags and a table linking TVs to tags, with
 * read, existence, save and delete calls for each table. Each instance opens a writable connection
 * in its constructor, and callers must call close when done. Save methods look for a row by its
 * natural key first (deviceid; type, title and message; tag name; deviceid plus tag name) and
 * update or skip instead of inserting twice. List readers walk a cursor from the first row and
 * stop at the first row whose second column is null. The "全部电视" tag is special: it is seeded when
 * no tags exist, cannot be deleted, and unlinking a TV from it drops all of that TV's links.
 */
package com.telvevo.android.yuntv.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvevo.android.yuntv.model.Cast;
import com.telvevo.android.yuntv.model.Relation;
import com.telvevo.android.yuntv.model.Tv;
import com.telvevo.android.yuntv.model.TvTag;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	
	private static String DB_NAME = "yuntv2.db";
	private static int DB_VERSION = 2;
	private SqliteHelper dbHelper;
	/**
	 * Opened once per instance and shared by every method, so no method may be called after close.
	 */
	private SQLiteDatabase db;
	
	public DataHelper(Context context) {
		dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Both the connection and the helper are closed, so a new DataHelper is needed for further
	 * work.
	 */
	public void close(){
		db.close();
		dbHelper.close();
	}
			
	
	/**
	 * 以下是电视机获取、保存等数据库操作
	 */
	public List<Tv> getTvList(){
		// Newest id comes first. Columns are read by position (0 id, 1 deviceid, 2 name, 3 time, 4
		// ver, 5 nick, 6 status). On an empty table moveToFirst fails and isAfterLast is true, so
		// no column is read.
		List<Tv> tvs = new ArrayList<Tv>();
		Cursor cursor = db.query("tvs", null, null, null, null, null, "id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			Tv tv = new Tv();
			tv.setId(cursor.getString(0));
			tv.setDeviceid(cursor.getString(1));
			tv.setName(cursor.getString(2));
			tv.setTime(cursor.getString(3));
			tv.setVer(cursor.getString(4));
			tv.setNick(cursor.getString(5));
			tv.setStatus(cursor.getString(6));
			tvs.add(tv);
			cursor.moveToNext();
		}
		cursor.close();
		return tvs;
	}
	
	/**
	 * moveToFirst returns true only when at least one row matches.
	 */
	public boolean hasTvInfo(String deviceid){
		Cursor cursor = db.query("tvs", null, "deviceid=?", new String[] {deviceid}, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Reads the first matching row and returns no fallback, so callers must be sure the deviceid
	 * exists, for example with hasTvInfo.
	 */
	public Tv queryTvInfo(String deviceid){
		Tv tv = new Tv();
		Cursor cursor = db.query("tvs", null, "deviceid=?", new String[] {deviceid}, null, null, null);
		cursor.moveToFirst();
		tv.setId(cursor.getString(0));
		tv.setDeviceid(cursor.getString(1));
		tv.setName(cursor.getString(2));
		tv.setTime(cursor.getString(3));
		tv.setVer(cursor.getString(4));
		tv.setNick(cursor.getString(5));
		tv.setStatus(cursor.getString(6));
		cursor.close();
		return tv;
	}
	
	/**
	 * Every column but id and deviceid is overwritten with the Tv's values, nulls included; the
	 * return value is the number of rows changed.
	 */
	public int updateTvInfo(Tv tv) {
		ContentValues values = new ContentValues();
		values.put("name", tv.getName());
		values.put("time", tv.getTime());
		values.put("ver", tv.getVer());
		values.put("nick", tv.getNick());
		values.put("status", tv.getStatus());
		int updatedRows = db.update("tvs", values, "deviceid=?", new String[] {tv.getDeviceid()});
		Log.e("UpdateTvInfo", updatedRows + "");
		return updatedRows;
	}

	/**
	 * Changes only the nick column; updateTvStatus below does the same for status.
	 */
	public int updateTvNick(String deviceid, String nick) {
		ContentValues values = new ContentValues();
		values.put("nick", nick);
		int updatedRows = db.update("tvs", values, "deviceid=?", new String[] {deviceid});
		Log.e("UpdateTvInfo", updatedRows + "");
		return updatedRows;
	}
	
	public int updateTvStatus(String deviceid, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		int updatedRows = db.update("tvs", values, "deviceid=?", new String[] {deviceid});
		Log.e("UpdateTvInfo", updatedRows + "");
		return updatedRows;
	}
	

	/**
	 * The result means different things: an update returns the rows changed (1 for one match), an
	 * insert returns the new row id, or -1 if the insert fails. The "unknown" default for ver
	 * applies only to new rows.
	 */
	public long saveTvInfo(Tv tv) {
		long uid = 0;
		if (hasTvInfo(tv.getDeviceid())) {
			uid = updateTvInfo(tv);
		} else {
			ContentValues values = new ContentValues();
			values.put("deviceid", tv.getDeviceid());
			values.put("name", tv.getName());
			values.put("time", tv.getTime());
			if (tv.getVer() == null) {
				values.put("ver", "unknown");
			} else {
				values.put("ver", tv.getVer());
			}
			values.put("nick", tv.getNick());
			values.put("status", tv.getStatus());
			uid = db.insert("tvs", "id", values);
			Log.e("SaveTvInfo", uid + "");
		}
		return uid;
	}
	
	/**
	 * The device's links in tvs_tags are removed as well, so no link is left pointing at a missing
	 * TV; only the tvs count is returned.
	 */
	public int delTvInfo(String deviceid) {
		int deletedRows = db.delete("tvs", "deviceid=?", new String[] {deviceid});
		db.delete("tvs_tags", "deviceid=?", new String[] {deviceid});
		Log.e("DelTvInfo", deletedRows + "");
		return deletedRows;
	}
	
	
	/**
	 * 以下是消息获取、保存等数据库操作
	 */
	public List<Cast> getCastList(){
		// Newest time first, with columns read by position (0 id, 1 type, 2 title, 3 message, 4
		// time).
		List<Cast> casts = new ArrayList<Cast>();
		Cursor cursor = db.query("casts", null, null, null, null, null, "time DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			Cast cast = new Cast();
			cast.setId(cursor.getString(0));
			cast.setType(cursor.getString(1));
			cast.setTitle(cursor.getString(2));
			cast.setMessage(cursor.getString(3));
			cast.setTime(cursor.getString(4));
			casts.add(cast);
			cursor.moveToNext();
		}
		cursor.close();
		return casts;
	}
	
	/**
	 * Type, title and message together identify a message, and each must be non-null because null
	 * bind arguments are rejected.
	 */
	public boolean hasCastInfo(String type, String title, String message){
		Cursor cursor = db.query("casts", null, "type=? AND title=? AND message=?", new String [] {type, title, message}, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	
	public int updateCastInfo(Cast cast) {
		ContentValues values = new ContentValues();
		values.put("time", cast.getTime());
		int updatedRows = db.update("casts", values, "type=? AND title=? AND message=?", new String[] {cast.getType(),cast.getTitle(),cast.getMessage()});
		Log.e("UpdateCastInfo", updatedRows + "");
		return updatedRows;
	}

	/**
	 * A repeated message only gets its time refreshed, which moves it up in getCastList's order
	 * instead of adding a second row.
	 */
	public long saveCastInfo(Cast cast) {
		long uid = 0;
		if (hasCastInfo(cast.getType(), cast.getTitle(), cast.getMessage())) {
			uid = updateCastInfo(cast);
		} else {
			ContentValues values = new ContentValues();
			values.put("type", cast.getType());
			values.put("title", cast.getTitle());
			values.put("message", cast.getMessage());
			values.put("time", cast.getTime());
			uid = db.insert("casts", "id", values);
			Log.e("SaveCastInfo", uid + "");
		}
		return uid;
	}
	
	public int delCastInfo(String id) {
		int deletedRows = db.delete("casts", "id=?", new String[] {id});
		Log.e("DelCastInfo",deletedRows + "");
		return deletedRows;
	}
	
	public int delCastInfoAll(){
		// A null where clause deletes every row in casts.
		int deletedRows = db.delete("casts", null, null);
		Log.e("DelCastInfo",deletedRows + "");
		return deletedRows;
	}
	
	/**
	 * 以下是分类标签获取、保存等数据库操作
	 */
	public boolean hasTagInfo(String name){
		Cursor cursor = db.query("tags", null, "name=?", new String[] { name }, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	/**
	 * An existing tag leaves uid at 0, so 0 means already present rather than a row id.
	 */
	public long saveTagInfo(TvTag tvtag) {
		long uid = 0;
		if (hasTagInfo(tvtag.getName())) {
		} else {
			ContentValues values = new ContentValues();
			values.put("name", tvtag.getName());
			uid = db.insert("tags", "id", values);
			Log.e("SaveTagInfo", uid + "");
		}
		return uid;
	}
	/**
	 * Seeds "全部电视" on first use and returns it in the list of that call.
	 */
	public List<TvTag> getTagList(){
		// Tags come in id order, so the first one saved comes first; the seeded tag's id is the
		// insert result written as text.
		List<TvTag> tvtags = new ArrayList<TvTag>();
		Cursor cursor = db.query("tags", null, null, null, null, null, "id ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			TvTag tvtag = new TvTag();
			tvtag.setId(cursor.getString(0));
			tvtag.setName(cursor.getString(1));
			tvtags.add(tvtag);
			cursor.moveToNext();
		}
		cursor.close();
		//获取第一次安装
		if (tvtags.size() == 0) {
			TvTag tvtag = new TvTag();
			tvtag.setName("全部电视");
			tvtag.setId(String.valueOf(saveTagInfo(tvtag)));
			tvtags.add(tvtag);
		}
		return tvtags;
	}
	/**
	 * "全部电视" is never deleted and returns 0; another tag loses its links too, while its TVs stay
	 * in tvs.
	 */
	public int delTagInfo(String name){
		int deletedRows = 0;
			if (name.equals("全部电视")) {

			} else {
				deletedRows = db.delete("tags", "name=?", new String[] {name});
				db.delete("tvs_tags", "tagname=?", new String[] {name});
				Log.e("DelCastInfo",deletedRows + "");
			}
		return deletedRows;
	}
	
	/**
	 * 以下是标签与电视机关系表获取、保存等数据库操作
	 */
	public long saveRelationInfo(String deviceid, String tagname){
		// A pair that already exists returns 0 and inserts nothing.
		long uid = 0;
		if (hasRelationInfo(deviceid, tagname)) {
		} else {
			ContentValues values = new ContentValues();
			values.put("deviceid", deviceid);
			values.put("tagname", tagname);
			uid = db.insert("tvs_tags", "id", values);
		}
		return uid;
	}
	
	public boolean hasRelationInfo(String deviceid, String tagname){
		Cursor cursor = db.query("tvs_tags", null, "deviceid=? AND tagname=?", new String[] {deviceid, tagname}, null, null, null);
		boolean result = cursor.moveToFirst();
		cursor.close();
		return result;
	}
	
	/**
	 * Column 2 holds the tag name, stored in the Relation's name; rows come in id order, which is
	 * insertion order when ids rise.
	 */
	public List<Relation> getRelationList(){
		List<Relation> relationslist = new ArrayList<Relation>();
		Cursor cursor = db.query("tvs_tags", null, null, null, null, null, "id ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			Relation relation = new Relation();
			relation.setId(cursor.getString(0));
			relation.setDeviceid(cursor.getString(1));
			relation.setName(cursor.getString(2));
			relationslist.add(relation);
			cursor.moveToNext();
		}
		cursor.close();
		return relationslist;
	}
	
	/**
	 * For device A linked to "全部电视" and "K", unlinking from "K" leaves the "全部电视" link, while
	 * unlinking from "全部电视" leaves A with no links at all; the tvs row stays either way.
	 */
	public void delRelationInfo(String deviceid, String tagname){
		if (tagname.equals("全部电视")) {
			db.delete("tvs_tags", "deviceid=?", new String[] {deviceid});
		} else {
			db.delete("tvs_tags", "deviceid=? AND tagname=?", new String[] {deviceid, tagname});
		}
	}
	
}
