package com.litesuits.orm.db.enums;

/**
 * Stand-in for LiteOrm's AssignType: who gives a primary key its value.
 */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
