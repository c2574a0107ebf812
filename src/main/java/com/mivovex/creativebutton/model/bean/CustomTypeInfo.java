/*
 * Serializable ORM row for table CustomTypeInfo. The library assigns sqlite_id by auto-increment,
 * and the three string fields are stored alongside it.
 */
package com.mivovex.creativebutton.model.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("CustomTypeInfo")
public class CustomTypeInfo implements Serializable{
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	public int sqlite_id;
	public String Holder;
	public String name;
	public String Type;
}
