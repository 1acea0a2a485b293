// Added to each game page by the app: registers the page handlers that the app calls.
(function () {
    if (!window._dsbridge) return;
    var handlers = window._dsbridge_handlers = window._dsbridge_handlers || {};
    function each(action) {
        var media = document.querySelectorAll('audio, video');
        for (var i = 0; i < media.length; i++) media[i][action]();
    }
    handlers.audio_suspend = function () { each('pause'); };
    handlers.audio_resume = function () { each('play'); };
})();
