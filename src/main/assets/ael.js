/* Read-aloud: plays the chapter's media overlay (the SMIL file named by window.interface.onready())
   one <par> at a time: marks its text element and has the reader play its audio clip
   (mediaPath(src, clipBegin, clipEnd) in seconds); the reader calls highLightNext() when the clip
   ends, and chapterCompleted() is called after the last one. */
var aelPars = [], aelAt = 0, aelMarked = null;

function aelSeconds(clock) {
	var n = parseFloat(clock), parts = String(clock).split(':'), s = 0;
	if (/ms$/.test(clock))
		return n / 1000;
	if (/min$/.test(clock))
		return n * 60;
	if (/h$/.test(clock))
		return n * 3600;
	for (var i = 0; i < parts.length; i++)
		s = s * 60 + parseFloat(parts[i]);
	return s;
}

(function () {
	var path = window.interface.onready();
	if (path) {
		var request = new XMLHttpRequest();
		request.open('GET', path, false);
		request.send();
		var smil = new DOMParser().parseFromString(request.responseText, 'text/xml');
		var dir = path.substring(0, path.lastIndexOf('/') + 1), pars = smil.getElementsByTagName('par');
		for (var i = 0; i < pars.length; i++) {
			var text = pars[i].getElementsByTagName('text')[0], audio = pars[i].getElementsByTagName('audio')[0];
			if (text && audio)
				aelPars.push({ id: text.getAttribute('src').split('#')[1], src: dir + audio.getAttribute('src'),
					begin: aelSeconds(audio.getAttribute('clipBegin') || '0'),
					end: audio.getAttribute('clipEnd') ? aelSeconds(audio.getAttribute('clipEnd')) : 1e6 });
		}
	}
	window.interface.setPlayVisible(aelPars.length > 0);
})();

function aelPlay() {
	var par = aelPars[aelAt];
	if (aelMarked)
		aelMarked.style.backgroundColor = '';
	aelMarked = document.getElementById(par.id);
	if (aelMarked) {
		aelMarked.style.backgroundColor = '#ffd54f';
		window.interface.LogCord(Math.round(aelMarked.getBoundingClientRect().left), Math.round(aelMarked.getBoundingClientRect().top));
	}
	window.interface.mediaPath(par.src, '' + par.begin, '' + par.end);
}

function PlayAudio() {
	if (aelPars.length)
		aelPlay();
}

function highLightNext() {
	if (++aelAt < aelPars.length)
		return aelPlay();
	if (aelMarked)
		aelMarked.style.backgroundColor = '';
	aelMarked = null;
	aelAt = 0;
	window.interface.chapterCompleted();
}
