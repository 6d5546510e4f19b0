// Stand-in for the Tencent QQ SDK: QQ authorisation (the project only names the type).
package com.tencent.connect.auth;

public class QQAuth {
}
