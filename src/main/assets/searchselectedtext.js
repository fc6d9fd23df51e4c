/* Search of one chapter in the search view: each hit of window.interface.getSearchDone() (any case)
   is reported with a snippet (setSearchTxt) and its place on the columned page (logRect, setxy);
   a chapter without hits reports "0"; then chapterFinished moves the search on. */
(function () {
	var find = window.interface, query = String(find.getSearchDone() || '').toLowerCase();
	var nodes = [], text = '', hits = 0;
	(function walk(node) {
		for (var c = node.firstChild; c; c = c.nextSibling) {
			if (c.nodeType == 3) {
				nodes.push(c);
				text += c.data;
			} else if (c.nodeType == 1 && !/^(script|style)$/i.test(c.nodeName))
				walk(c);
		}
	})(document.body);
	var lower = text.toLowerCase();
	for (var i = query ? lower.indexOf(query) : -1; i >= 0; i = lower.indexOf(query, i + query.length)) {
		var k = 0, at = 0, range = document.createRange();
		while (at + nodes[k].length <= i)
			at += nodes[k++].length;
		range.setStart(nodes[k], i - at);
		range.setEnd(nodes[k], Math.min(nodes[k].length, i - at + query.length));
		var box = range.getBoundingClientRect();
		find.setSearchTxt(text.substring(Math.max(0, i - 30), i + query.length + 30).replace(/\s+/g, ' '));
		find.logRect(Math.round(box.left), Math.round(box.top), Math.round(box.width), Math.round(box.height));
		find.setxy(Math.round(box.left + window.scrollX));
		hits++;
	}
	if (!hits)
		find.setSearchTxt('0');
	find.chapterFinished();
})();
