// Stand-in for the sign-in/billing SDK's goods item (an outside service).
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public String unit;
    public int price;
    public int num;
}
