/* Highlights and notes on the reader's page. A range is given as character offsets into the text of
   the body (the text nodes outside script and style, in document order); android.selection.js
   reports selections in the same offsets. */
function aelTextNodes(root) {
	var list = [];
	(function walk(node) {
		for (var c = node.firstChild; c; c = c.nextSibling) {
			if (c.nodeType == 3)
				list.push(c);
			else if (c.nodeType == 1 && !/^(script|style)$/i.test(c.nodeName))
				walk(c);
		}
	})(root);
	return list;
}

/* Marks start..end by type (highlight, highlightnight, note, notenight); remove and removenight
   take away the marks the range touches. The first mark gets the id h<start> (n<start> for a note). */
function setselectionrange(root, start, end, type) {
	var colours = { highlight: '#ffff66', highlightnight: '#806000', note: '#99ddff', notenight: '#305878' };
	var nodes = aelTextNodes(root), at = 0, i, t, mark;
	for (i = 0; i < nodes.length; at += nodes[i++].length) {
		mark = nodes[i].parentNode;
		if (at < end && at + nodes[i].length > start && mark.className == 'aelmark') {
			while (mark.firstChild)
				mark.parentNode.insertBefore(mark.firstChild, mark);
			mark.parentNode.removeChild(mark);
		}
	}
	if (!colours[type])
		return;
	var id = (type.indexOf('note') == 0 ? 'n' : 'h') + start, len;
	nodes = aelTextNodes(root);
	for (i = 0, at = 0; i < nodes.length && at < end; at += len) {
		t = nodes[i++];
		len = t.length;
		if (at + len <= start)
			continue;
		if (end - at < len)
			t.splitText(end - at);
		if (start > at)
			t = t.splitText(start - at);
		mark = document.createElement('span');
		mark.className = 'aelmark';
		mark.style.backgroundColor = colours[type];
		if (id)
			mark.id = id;
		id = '';
		t.parentNode.replaceChild(mark, t);
		mark.appendChild(t);
	}
}

/* Hands the text of start..end (a selection widened over the highlights it meets) back to the reader. */
function getchangedtext(root, start, end, type) {
	var nodes = aelTextNodes(root), text = '';
	for (var i = 0; i < nodes.length; i++)
		text += nodes[i].data;
	window.TextSelection.setChangedText(text.substring(start, end));
}
