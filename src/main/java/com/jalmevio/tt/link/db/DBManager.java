/*
 * Stores users and groups in a local SQLite database and reads them back as PersonBean objects.
 * The constructor opens one writable handle through MySqliteHelper, and every method shares it.
 * The add methods first look up the id with a SELECT, then run either an UPDATE of name and icon
 * or an INSERT of a new row. The read methods return every row of a table, mapped by column name.
 * Ids are always bound as strings built with ""+id.
 */
package com.jalmevio.tt.link.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	
	private static final String TAG = "DBManager";
	private SQLiteDatabase db;
	private MySqliteHelper helper;
	/**
	 * The database is opened once here; all later calls reuse this handle instead of reopening it.
	 */
	public DBManager(Context mContext){
		helper = new MySqliteHelper(mContext);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Check-then-write upsert: if user 42 already exists, only uName and uIcon are rewritten and
	 * uID stays; otherwise a new row with all three values is inserted.
	 */
	public void addUser(PersonBean info){
		if(hasUser(info.getId())){
			updateUser(info);
		}else{
			String sql = "INSERT into user (uID , uName , uIcon) VALUES(? , ? , ?)";
			db.execSQL(sql, new String[]{""+info.getId() , info.getName() ,info.getIcon()});
		}
	}
	
	private void updateUser(PersonBean info) {
		String sql = "UPDATE user set uName = ? ,uIcon = ? WHERE uID = ?";
		db.execSQL(sql, new String[]{info.getName() ,info.getIcon() ,""+info.getId()});
	}

	/**
	 * True only when the query returns at least one row; a null cursor counts as absent, and the
	 * cursor is closed on both outcomes.
	 */
	private boolean hasUser(long uID){
		boolean isHasUser = false;
		String sql = "SELECT * from user where uID = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{""+uID});
		if(cursor!=null && cursor.moveToNext()){
			isHasUser = true;
		}
		if(cursor!=null){
			cursor.close();
		}
		return isHasUser;
	}
	
	
	
	/**
	 * Columns are looked up by name, so the column order of SELECT * does not matter; an empty
	 * table or a null cursor gives an empty list, never null.
	 */
	public List<PersonBean> getUserInfo(){
		List<PersonBean> mUserInfo = new ArrayList<>();
		String sql = "SELECT * from user";
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				long uID = cursor.getLong(cursor.getColumnIndex("uID"));
				String uName = cursor.getString(cursor.getColumnIndex("uName"));
				String uIcon = cursor.getString(cursor.getColumnIndex("uIcon"));
				mUserInfo.add(new PersonBean(uID, uName, uIcon));
			}
			cursor.close();
		}
		
	return mUserInfo;
	}
	
	
	/**
	 * Same mapping as getUserInfo, but it names the three columns in the query instead of using
	 * SELECT *.
	 */
	public List<PersonBean> getUserInfoid(){
		List<PersonBean> mUserInfo = new ArrayList<>();
		String sql = "SELECT uID, uName, uIcon from user";
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				long uID = cursor.getLong(cursor.getColumnIndex("uID"));
				String uName = cursor.getString(cursor.getColumnIndex("uName"));
				String uIcon = cursor.getString(cursor.getColumnIndex("uIcon"));
				mUserInfo.add(new PersonBean(uID, uName, uIcon));
			}
			cursor.close();
		}
		
	return mUserInfo;
	}
	
	
	/**
	 * Same upsert as addUser, applied to the groups table with columns id, name and icon; a
	 * PersonBean carries the group data.
	 */
	public void addGroup(PersonBean info){
		if(hasGroup(info.getId())){
			updateGroup(info);
		}else{
			String sql = "INSERT into groups (id , name , icon) VALUES(? , ? , ?)";
			db.execSQL(sql, new String[]{""+info.getId() , info.getName() ,info.getIcon()});
		}
	}
	
	private void updateGroup(PersonBean info) {
		String sql = "UPDATE groups set name = ? ,icon = ? WHERE id = ?";
		db.execSQL(sql, new String[]{info.getName() ,info.getIcon() ,""+info.getId()});
	}

	private boolean hasGroup(long id){
		boolean isHasGroup = false;
		String sql = "SELECT * from groups where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{""+id});
		if(cursor!=null && cursor.moveToNext()){
			isHasGroup = true;
		}
		if(cursor!=null){
			cursor.close();
		}
		return isHasGroup;
	}
	
	
	
	/**
	 * Reads every group row into a PersonBean (id, name, icon); an empty table gives an empty
	 * list.
	 */
	public List<PersonBean> getGroupInfo(){
		List<PersonBean> mGroupInfo = new ArrayList<>();
		String sql = "SELECT * from groups";
		Cursor cursor = db.rawQuery(sql,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				long id = cursor.getLong(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				mGroupInfo.add(new PersonBean(id, name, icon));
			}
			cursor.close();
		}
		
	return mGroupInfo;
	}
	
	
}
