/*
 * Serializable ORM entity whose sqlite_id primary key must be assigned by the code itself. isEmty
 * is marked @Ignore, so it is never stored.
 */
package com.mivovex.creativebutton.model.bean;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

public class ProductItemInfo implements Serializable{
	@PrimaryKey(AssignType.BY_MYSELF)
	public int sqlite_id;
	
	public String name;
	public String Pic;
	public int ID;
	
	public String pinyin;
	
	@Ignore
	public boolean isEmty;
	
	public int UserID;
}
