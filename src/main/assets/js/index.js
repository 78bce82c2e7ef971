// The app's page, shared by mobile/index.html and pad/index.html. It drives the Java side through
// the interface `controller`; what Java returns or sends is a JSON string.
var GaldaNoSDK = {
	// Called by the app on the back key.
	onKeyBack: function () {
		controller.exitApp(2);
	}
};

var controllers = [];

function $(id) {
	return document.getElementById(id);
}

function searchControllers() {
	var rst = JSON.parse(controller.searchController());
	controllers = rst.result === 0 ? rst.controller : [];
	var select = $('controllers');
	select.innerHTML = '';
	for (var i = 0; i < controllers.length; i++) {
		var c = controllers[i];
		select.add(new Option(c.controllerId + ' (' + c.controllerRemoteIp + ':' + c.controllerPort + ')', i));
	}
	$('status').textContent = controllers.length ? '找到 ' + controllers.length + ' 个控制器' : '未找到控制器 (' + rst.result + ')';
}

// The chosen controller, under which the messages are kept.
function chosenController() {
	return controllers[$('controllers').value] || { controllerId: '' };
}

function saveController() {
	var c = chosenController();
	if (!c.controllerId) {
		return;
	}
	controller.saveControllerId(c.controllerId, c.controllerRemoteIp, c.controllerPort, $('withssl').checked, $('password').value);
	$('status').textContent = '已保存控制器 ' + c.controllerId;
	showMessages();
}

function saveServerLogin() {
	controller.saveServerUserInfo($('serverid').value, $('serverip').value, $('login').value, $('serverpassword').value);
	$('status').textContent = '已保存服务器登录';
}

function addMessage(m) {
	var li = document.createElement('li');
	li.textContent = m.time + ' ' + m.content;
	$('messages').appendChild(li);
}

// Registered as the message report listener: each pushed message is added to the list.
function onMessageReport(report) {
	addMessage(JSON.parse(report).report);
}

function showMessages() {
	$('messages').innerHTML = '';
	JSON.parse(controller.getMsgList(chosenController().controllerId)).msgList.forEach(addMessage);
}

function clearMessages() {
	controller.clearMsgList(chosenController().controllerId);
	showMessages();
}

window.onload = function () {
	controller.registMessageReportListener('onMessageReport');
	searchControllers();
	controller.startupProgress(2);
	showMessages();
	controller.initFinished();
};
