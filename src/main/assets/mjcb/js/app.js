// Hooks the app calls in every page, and a helper that reads the bridge's ["true"|"false", data] answers.
window.JsInterace = {
    againload: function () { if (window.onAgainLoad) window.onAgainLoad(); },
    callbackInputFileBtnPath: function (path) {
        var el = document.getElementById('filepath');
        if (el) el.textContent = path;
    }
};
function appCall(answer) {
    var res = JSON.parse(answer);
    return res[0] === 'true' ? res[1] : null;
}
function queryParam(name) {
    var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}
