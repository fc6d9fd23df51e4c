/* Text selection on the reader's page: a long press selects the word under the last touch, the
   handles move either end, and each change goes to window.TextSelection.selectionChanged with the
   range as "start:end" offsets of the body text (HighlightedString.js), the text, the handle bounds
   (page coordinates) and the menu bounds (view coordinates). */
var android = window.android || {};
android.selection = {
	x: 0,
	y: 0,
	range: null,
	startTouch: function (x, y) {
		this.x = x;
		this.y = y;
	},
	longTouch: function () {
		var r = document.caretRangeFromPoint(this.x, this.y);
		if (!r || r.startContainer.nodeType != 3)
			return;
		var text = r.startContainer.data, s = r.startOffset, e = s;
		while (s > 0 && /\S/.test(text.charAt(s - 1)))
			s--;
		while (e < text.length && /\S/.test(text.charAt(e)))
			e++;
		if (s == e)
			return;
		r.setStart(r.startContainer, s);
		r.setEnd(r.startContainer, e);
		this.range = r;
		window.TextSelection.setContentWidth(document.body.scrollWidth);
		this.report();
	},
	setStartPos: function (x, y) {
		this.move(x, y, true);
	},
	setEndPos: function (x, y) {
		this.move(x, y, false);
	},
	move: function (x, y, start) {
		var p = document.caretRangeFromPoint(x, y);
		if (!this.range || !p)
			return;
		var r = this.range.cloneRange();
		if (start)
			r.setStart(p.startContainer, p.startOffset);
		else
			r.setEnd(p.startContainer, p.startOffset);
		if (!r.collapsed) {
			this.range = r;
			this.report();
		}
	},
	clearSelection: function () {
		this.range = null;
		window.getSelection().removeAllRanges();
	},
	offset: function (node, off) {
		var point = document.createRange(), nodes = aelTextNodes(document.body), at = 0;
		point.setStart(node, off);
		for (var i = 0; i < nodes.length; at += nodes[i++].length) {
			if (nodes[i] == node)
				return at + off;
			if (point.comparePoint(nodes[i], 0) > 0)
				break;
		}
		return at;
	},
	report: function () {
		var r = this.range, rects = r.getClientRects(), box = r.getBoundingClientRect();
		var first = rects[0] || box, last = rects[rects.length - 1] || box;
		var sx = window.scrollX, sy = window.scrollY;
		window.getSelection().removeAllRanges();
		window.getSelection().addRange(r);
		window.TextSelection.selectionChanged(
				this.offset(r.startContainer, r.startOffset) + ':' + this.offset(r.endContainer, r.endOffset),
				r.toString(),
				JSON.stringify({ left: Math.round(first.left + sx), top: Math.round(first.top + sy),
					right: Math.round(last.right + sx), bottom: Math.round(last.bottom + sy) }),
				JSON.stringify({ left: Math.round(box.left), top: Math.round(box.top),
					right: Math.round(box.right), bottom: Math.round(box.bottom) }));
	}
};
