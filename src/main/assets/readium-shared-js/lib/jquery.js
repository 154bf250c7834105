/*
 * Small stand-in for jQuery, with only what the search scripts of the app call:
 * $(selector [, context]), $(node), .find(selector), .contents(), .filter(fn), .each(fn), .data(name),
 * and $.each(list, fn). Selectors are CSS selectors (querySelectorAll); ":not(iframe)" works as in CSS.
 */
(function (window) {
    function Wrapped(nodes) {
        this.length = nodes.length;
        for (var i = 0; i < nodes.length; i++) {
            this[i] = nodes[i];
        }
    }

    function $(selector, context) {
        if (selector instanceof Wrapped) {
            return selector;
        }
        if (typeof selector === 'string') {
            var roots = context === undefined ? [window.document] : $(context).toArray();
            return new Wrapped(collect(roots, selector));
        }
        return new Wrapped(selector === null || selector === undefined ? [] : [selector]);
    }

    // Matches below each root, in document order, without repeats.
    function collect(roots, selector) {
        var found = [];
        for (var i = 0; i < roots.length; i++) {
            var list = roots[i].querySelectorAll(selector);
            for (var j = 0; j < list.length; j++) {
                if (found.indexOf(list[j]) < 0) {
                    found.push(list[j]);
                }
            }
        }
        return found;
    }

    Wrapped.prototype.toArray = function () {
        return Array.prototype.slice.call(this);
    };

    Wrapped.prototype.find = function (selector) {
        return new Wrapped(collect(this.toArray(), selector));
    };

    // The child nodes of each element, text nodes included.
    Wrapped.prototype.contents = function () {
        var nodes = [];
        this.each(function () {
            nodes = nodes.concat(Array.prototype.slice.call(this.childNodes));
        });
        return new Wrapped(nodes);
    };

    Wrapped.prototype.filter = function (fn) {
        var kept = [];
        this.each(function (index) {
            if (fn.call(this, index, this)) {
                kept.push(this);
            }
        });
        return new Wrapped(kept);
    };

    Wrapped.prototype.each = function (fn) {
        $.each(this, fn);
        return this;
    };

    // The data-NAME attribute of the first element; numbers, true/false and null are converted
    // as jQuery does.
    Wrapped.prototype.data = function (name) {
        if (this.length === 0 || !this[0].getAttribute) {
            return undefined;
        }
        var value = this[0].getAttribute('data-' + name);
        if (value === null) {
            return undefined;
        }
        if (value === 'true') {
            return true;
        }
        if (value === 'false') {
            return false;
        }
        if (value === 'null') {
            return null;
        }
        if (value !== '' && String(+value) === value) {
            return +value;
        }
        return value;
    };

    // Calls fn(index, item) with this = item for each item; a false return stops.
    $.each = function (list, fn) {
        for (var i = 0; i < list.length; i++) {
            if (fn.call(list[i], i, list[i]) === false) {
                break;
            }
        }
        return list;
    };

    window.$ = window.jQuery = $;
})(window);
