// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class WebLoginDTO {
    public String loginType;
    public List<String> extraParams = new ArrayList<String>();
    public boolean finishActivityAfterSuc;
}
