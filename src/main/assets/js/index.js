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

function show(list, items, text) {
	list.innerHTML = '';
	for (var i = 0; i < items.length; i++) {
		var li = document.createElement('li');
		li.textContent = text(items[i], i);
		list.appendChild(li);
	}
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

function saveController() {
	var c = controllers[$('controllers').value];
	if (!c) {
		return;
	}
	controller.saveControllerId(c.controllerId, c.controllerRemoteIp, c.controllerPort, $('withssl').checked, $('password').value);
	$('status').textContent = '已保存控制器 ' + c.controllerId;
	showMessages();
}

// The messages are kept under the chosen controller.
function currentControllerId() {
	var c = controllers[$('controllers').value];
	return c ? c.controllerId : '';
}

function saveServerLogin() {
	controller.saveServerUserInfo($('serverid').value, $('serverip').value, $('login').value, $('serverpassword').value);
	$('status').textContent = '已保存服务器登录';
}

// Registered as the message report listener: each pushed message is added to the list.
function onMessageReport(report) {
	var r = JSON.parse(report).report;
	var li = document.createElement('li');
	li.textContent = r.time + ' ' + r.content;
	$('messages').appendChild(li);
}

function showMessages() {
	var rst = JSON.parse(controller.getMsgList(currentControllerId()));
	show($('messages'), rst.msgList, function (m) {
		return m.time + ' ' + m.content;
	});
}

function clearMessages() {
	controller.clearMsgList(currentControllerId());
	showMessages();
}

window.onload = function () {
	controller.registMessageReportListener('onMessageReport');
	searchControllers();
	controller.startupProgress(2);
	showMessages();
	controller.initFinished();
};
