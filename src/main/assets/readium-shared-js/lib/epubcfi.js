/*
 * Small stand-in for the EPUB CFI library of readium-shared-js (EPUBcfi), with what the reader page
 * and the search scripts use: content-document CFIs such as "/4/2/1:12" (steps below the html
 * element: even steps count element children, odd steps the text between them) and ranges such as
 * "/4/2,/1:3,/1:8" (common parent, then start and end).
 */
(function (window) {

    // The CFI step of one node inside its parent.
    function stepOf(node) {
        var elements = 0;
        for (var n = node.parentNode.firstChild; n && n !== node; n = n.nextSibling) {
            if (n.nodeType === 1) {
                elements++;
            }
        }
        return node.nodeType === 1 ? (elements + 1) * 2 : elements * 2 + 1;
    }

    // The steps from below the html element down to node.
    function stepsTo(node) {
        var steps = [];
        var root = node.ownerDocument.documentElement;
        while (node && node !== root && node.parentNode) {
            steps.unshift(stepOf(node));
            node = node.parentNode;
        }
        return steps;
    }

    function path(steps) {
        return steps.length ? '/' + steps.join('/') : '';
    }

    // The child of parent that a step names; a text step gives the first text node of that gap.
    function childAt(parent, step) {
        var elements = 0;
        for (var n = parent.firstChild; n; n = n.nextSibling) {
            if (n.nodeType === 1) {
                elements++;
                if (step % 2 === 0 && elements * 2 === step) {
                    return n;
                }
            } else if (n.nodeType === 3 && step % 2 === 1 && elements * 2 + 1 === step) {
                return n;
            }
        }
        return null;
    }

    function resolve(doc, stepsText, from) {
        var node = from || doc.documentElement;
        var parts = stepsText.split('/');
        for (var i = 0; i < parts.length; i++) {
            if (parts[i] === '') {
                continue;
            }
            var step = parseInt(parts[i], 10);
            node = node && childAt(node, step);
        }
        return node;
    }

    // "/4/2/1:12" gives {steps: "/4/2/1", offset: 12}.
    function split(cfi) {
        var colon = cfi.indexOf(':');
        return colon < 0 ? {steps: cfi, offset: null} : {steps: cfi.substring(0, colon), offset: parseInt(cfi.substring(colon + 1), 10)};
    }

    var Generator = {
        generateElementCFIComponent: function (element) {
            return path(stepsTo(element));
        },

        generateCharacterOffsetCFIComponent: function (textNode, offset) {
            return path(stepsTo(textNode)) + ':' + offset;
        },

        generateCharOffsetRangeComponent: function (startNode, startOffset, endNode, endOffset) {
            var start = stepsTo(startNode);
            var end = stepsTo(endNode);
            var common = 0;
            while (common < start.length - 1 && common < end.length - 1 && start[common] === end[common]) {
                common++;
            }
            return path(start.slice(0, common)) + ',' + path(start.slice(common)) + ':' + startOffset
                + ',' + path(end.slice(common)) + ':' + endOffset;
        }
    };

    var Interpreter = {
        // The element a CFI points into: the element itself, or the parent of its text node.
        getTargetElement: function (cfi, doc) {
            var first = cfi.split(',')[0];
            var node = resolve(doc, split(first).steps);
            if (cfi.indexOf(',') >= 0 && node) {
                var inner = resolve(doc, split(cfi.split(',')[1]).steps, node);
                node = inner || node;
            }
            while (node && node.nodeType !== 1) {
                node = node.parentNode;
            }
            return node;
        },

        // A DOM Range for a range CFI, or for a point CFI (collapsed); null when it does not resolve.
        getRange: function (cfi, doc) {
            var parts = cfi.split(',');
            var range = doc.createRange();
            try {
                if (parts.length === 3) {
                    var parent = resolve(doc, parts[0]);
                    var start = split(parts[1]);
                    var end = split(parts[2]);
                    var startNode = resolve(doc, start.steps, parent);
                    var endNode = resolve(doc, end.steps, parent);
                    if (!startNode || !endNode) {
                        return null;
                    }
                    range.setStart(startNode, start.offset || 0);
                    range.setEnd(endNode, end.offset === null ? (endNode.length || endNode.childNodes.length) : end.offset);
                } else {
                    var point = split(cfi);
                    var node = resolve(doc, point.steps);
                    if (!node) {
                        return null;
                    }
                    if (point.offset === null) {
                        range.selectNode(node);
                    } else {
                        range.setStart(node, point.offset);
                        range.collapse(true);
                    }
                }
            } catch (e) {
                return null;
            }
            return range;
        }
    };

    window.EPUBcfi = {Generator: Generator, Interpreter: Interpreter};
})(window);
