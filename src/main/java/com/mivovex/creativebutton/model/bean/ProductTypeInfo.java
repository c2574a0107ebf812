/*
 * Serializable ORM row for table ProductTypeInfo with an auto-increment key. It holds names,
 * pinyin, a picture, an id and a list of ProductItemInfo. The three @Ignore fields live only in
 * memory and are not stored.
 */
package com.mivovex.creativebutton.model.bean;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;

@Table("ProductTypeInfo")
public class ProductTypeInfo implements Serializable {
	@PrimaryKey(AssignType.AUTO_INCREMENT) 
	public int sqlite_id;
	
	public String name;
	public String pinyin;
	public String Pic;
	public int ID;
	public ArrayList<ProductItemInfo> product;
	
	@Ignore
	public boolean isAnimation;
	@Ignore
	public boolean isOpen;
	@Ignore
	public int mHeight;
}
