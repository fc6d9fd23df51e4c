/* Reader display preferences. Inlined into javascript: URLs, so no line comments and no percent signs. */
var docTags = [];
function initDocTags() {
	docTags = [document.body];
	var names = ['p', 'div', 'span', 'a', 'li', 'td', 'th', 'blockquote', 'h1', 'h2', 'h3', 'h4', 'h5', 'h6'];
	for (var i = 0; i < names.length; i++) {
		var list = document.getElementsByTagName(names[i]);
		for (var j = 0; j < list.length; j++) {
			docTags.push(list[j]);
		}
	}
}
function updatePreference(property, value) {
	for (var i = 0; i < docTags.length; i++) {
		docTags[i].style.setProperty(property, value, 'important');
	}
}
function updateFontSize(size) {
	updatePreference('font-size', size + 'px');
}
