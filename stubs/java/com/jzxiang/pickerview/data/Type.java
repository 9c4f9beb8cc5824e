// Stand-in for the picker's field sets; only year-month-day is offered.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
