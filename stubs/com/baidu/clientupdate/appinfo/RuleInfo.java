// Stand-in for the Baidu client-update SDK (not served by any registry): the server's rules for
// showing an update. The stand-in server sends none, so it is always null.
package com.baidu.clientupdate.appinfo;

import java.io.Serializable;

public class RuleInfo implements Serializable {
}
