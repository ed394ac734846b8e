// Stand-in for LiteOrm's AssignType (com.litesuits.orm.db.enums); LiteOrm is not available here.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /**
     * The object's own field value is the key.
     */
    BY_MYSELF
}
