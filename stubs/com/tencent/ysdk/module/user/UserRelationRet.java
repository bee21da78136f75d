// Stand-in for the sign-in/billing SDK's friends result (an outside service); never sent here.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
