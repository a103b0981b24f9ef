// Calls a bridge action once the container has injected ZybHybrid.
function bridge(action, params, callback) {
  if (window.ZybHybrid) { ZybHybrid.call(action, params, callback); return; }
  document.addEventListener('ZybHybridReady', function () { ZybHybrid.call(action, params, callback); });
}
function show(text) { document.getElementById('out').textContent = text; }
