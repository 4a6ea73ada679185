// Task SDK served by the backend stand-in: the page's face of the native bridges.
window.sdk = {
  version: "5.7.2",
  call: function (bridge, method) {
    var args = Array.prototype.slice.call(arguments, 2);
    return window[bridge][method].apply(window[bridge], args);
  }
};
