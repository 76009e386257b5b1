/*
 * Shows the registration agreement screen. onCreate inflates the layout, points the title bar's
 * back area at LoginActivity through RebackAction, sets the title, renders the HTML from
 * getContent into a TextView, and hands the sign button to InitProtocolConfirmAction. The hardware
 * back key does not leave the screen directly; it calls UIUtil.existPrompt instead.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.register.InitProtocolConfirmAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.util.UIUtil;

/**
 * 注册协议展示
 */
public class ProtocolDisplayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call, or the lookups below return null
		// and the casts and listener calls fail.
		setContentView(R.layout.activity_register_protocol);
		
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		// The on-screen back area goes to LoginActivity through RebackAction, while the hardware
		// back key is handled separately in onBackPressed.
		reback.setOnClickListener(new RebackAction(ProtocolDisplayActivity.this, LoginActivity.class));
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("阅读协议");
		
		TextView tv = (TextView) findViewById(R.id.protocol_context);
		// Html.fromHtml turns the b, br and h4 tags into styled text, so the agreement shows with
		// headings and line breaks instead of raw markup.
		tv.setText(Html.fromHtml(getContent()));
		
		Button b = (Button) findViewById(R.id.protocol_signature);
		// The action gets this activity, so it can act on this screen when the user confirms the
		// agreement.
		b.setOnClickListener(new InitProtocolConfirmAction(ProtocolDisplayActivity.this));
	}

	/**
	 * Super is not called, so the default behaviour of finishing the activity does not run.
	 */
	@Override
	public void onBackPressed() {
		//返回键弹出退出提示
		UIUtil.existPrompt(ProtocolDisplayActivity.this);
	}
	     
    /**
     * Builds the whole agreement as one fixed HTML string. Each section is a bold heading and a
     * paragraph, each ending in br, so the sections start on separate lines.
     */
    private String getContent () {
    	StringBuffer info=new StringBuffer();   
    	info.append("<h4>\t\t\t金卡管家用户注册协议</h4>");
    	info.append("<b>1、金卡管家服务条款</b><br/>");
    	info.append("确认金卡管家的各项网络电子服务的所有权和运营权归样例网络服务集团，任何单位和个人非经金卡管家授权不得以金卡管家及其所有的网站名义进行商业或非商业活动.金卡管家提供的服务将严格按照金卡管家及金卡管家发布的服务条款和操作规则执行.用户必须确认所有服务条款并完成注册程序，才能成为金卡管家的正式用户.<br/>");
    	info.append("<b>2、服务约定</b><br/>");
    	info.append("金卡管家使用自己的电脑操作系统通过国际互联网络为用户提供网络服务.由于服务栏目和内容的不同，要求用户必须： (1)自行配备上网的所需设备， 包括个人电脑、调制解调器或其他必备上网装置. (2)自行负担个人上网所支付的与此服务有关的电话费用、 网络费用. (3)提供详尽、准确的个人资料. (4)不断更新注册资料，符合及时、详尽、准确的要求. 如果用户提供的资料包含有不正确的信息，金卡管家保留结束用户使用网络服务资格的权利.<br/>");
    	info.append("<b>3、服务修订</b><br/>");
    	info.append("金卡管家根据自身的服务内容，以及与用户达成的协议提供服务.用户在享用金卡管家提供的专项服务的同时，同意接受网站提供的各类信息服务.金卡管家有权在必要时修改服务条款，金卡管家服务条款一旦发生变动，将会在重要页面上提示修改内容.如果不同意所改动的内容，用户可以在与金卡管家取得联系后取消获得的网络服务.如果用户继续享用网络服务，则视为接受服务条款的变动.金卡管家将保留随时修改或中断服务而不需提前告知用户的权利；金卡管家行使修改或中断服务的权利，不需对用户或第三方负责.<br/>");
    	info.append("<b>4、注册用户隐私保护</b><br/>");
    	info.append("用户一旦注册成功，成为金卡管家的合法用户，将得到一个密码和用户名. 由用户对用户名和密码安全负全部责任.另外，每个用户都要对以其用户名进行的所有活动和事件负全责.您可随时根据规则改变您的密码.用户若发现任何非法使用用户帐号或存在安全漏洞的情况，请立即通告金卡管家. 金卡管家尊重用户个人隐私，未经合法用户授权，金卡管家不会在公开、编辑或透露其注册资料及保存在金卡管家的非公开内容，除非有法律许可要求或未经合法用户授权在诚信的基础上认为透露这些信息是必要的： (1)用户授权金卡管家或授权某人通过电子邮件服务透露这些信息. (2)相应的法律及程序要求金卡管家提供用户的个人资料. (3)遵守有关法律规定，遵从金卡管家合法服务程序. (4)保持维护金卡管家的商标所有权. (5)在紧急情况下竭力维护用户个人和社会大众的隐私安全. (6)符合其他相关的要求.<br/>");
    	info.append("<b>5、风险承担</b><br/>");
    	info.append("用户个人对网络服务的使用自行承担风险.金卡管家所提供的所有资料权限于对用户参考，不对用户的商业运作做任何具体性指导，用户应自行承担使用或提供金卡管家信息的商业活动及其风险.金卡管家不保证服务一定能满足用户的要求，也不保证服务不会受中断.金卡管家将尽力保证服务的及时性、准确性、安全性，但对及时性、准确性、安全性等都不作任何具体承诺.对用户在运用金卡管家得到的任何商品购物服务或交易进程，均不作任何担保.<br/>");
    	info.append("<b>6、免责事由</b><br/>");
    	info.append("（1）金卡管家对用户在接受服务过程中所受的任何直接、间接的损害不负责任，这些损害可能来自：不正当使用网络服务，在网上购买商品或进行同类型服务，在网上进行交易，非法使用网络服务或用户传送的信息有所变动等. （2）金卡管家不对用户所发布信息的删除或储存失败负责.金卡管家有判定用户的行为是否符合金卡管家服务条款的要求和精神的保留权利，如果用户违背了服务条款的规定，金卡管家有中断对其提供网络服务的权利. （3）对用户自行提供的信息，由用户依法自行承担全部责任.金卡管家对此等信息的准确性、完整性、合法性或真实性均不承担任何责任. （4）用户在金卡管家论坛所发表的任何意见均属于个人意见，并不代表样例网络服务集团也持同样的观点.<br/>");
    	return info.toString();
    }
}
