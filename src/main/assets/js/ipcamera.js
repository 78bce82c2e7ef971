// The alarm overlay's camera page, shared by mobile/ and pad/ipcamera.html: the app calls
// sendSecurityIPCameraList with the controller's camera list as a JSON string.
function sendSecurityIPCameraList(listString) {
	var cameras = JSON.parse(listString);
	var list = document.getElementById('cameras');
	list.innerHTML = '';
	for (var i = 0; i < cameras.length; i++) {
		var c = cameras[i];
		var li = document.createElement('li');
		li.textContent = c.name + ' — ' + c.localIp + ':' + c.localPort + ' (' + c.remoteIp + ':' + c.remotePort + ')';
		list.appendChild(li);
	}
}
