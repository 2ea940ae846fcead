/*
 * 学习计划饼图用的小型图表库（基础部分）：页面加载完成后执行的 $(fn)，
 * iChart 命名空间，选项的读取（支持 "a.b" 形式的路径）和数据项对象。
 */
(function (window, document) {
	var readyList = [];
	var ready = false;

	function fireReady() {
		if (ready) {
			return;
		}
		ready = true;
		for (var i = 0; i < readyList.length; i++) {
			readyList[i]();
		}
		readyList = [];
	}

	if (document.readyState === 'complete' || document.readyState === 'interactive') {
		setTimeout(fireReady, 0);
	} else {
		document.addEventListener('DOMContentLoaded', fireReady, false);
		window.addEventListener('load', fireReady, false);
	}

	window.$ = function (fn) {
		if (typeof fn === 'function') {
			if (ready) {
				fn();
			} else {
				readyList.push(fn);
			}
		}
	};

	function path(object, name) {
		var parts = String(name).split('.');
		for (var i = 0; i < parts.length && object != null; i++) {
			object = object[parts[i]];
		}
		return object;
	}

	/** 带 get(name) 的对象：图表本身和每个扇形都用它 */
	function Model(options) {
		this.options = options || {};
	}
	Model.prototype.get = function (name) {
		return path(this.options, name);
	};
	Model.prototype.set = function (name, value) {
		var parts = String(name).split('.');
		var object = this.options;
		for (var i = 0; i < parts.length - 1; i++) {
			object = object[parts[i]] = object[parts[i]] || {};
		}
		object[parts[parts.length - 1]] = value;
	};

	/** 'top right bottom left' 形式的内边距 */
	function padding(text) {
		var p = String(text || '0').split(/\s+/);
		var top = parseFloat(p[0]) || 0;
		var right = p.length > 1 ? parseFloat(p[1]) || 0 : top;
		var bottom = p.length > 2 ? parseFloat(p[2]) || 0 : top;
		var left = p.length > 3 ? parseFloat(p[3]) || 0 : right;
		return { top: top, right: right, bottom: bottom, left: left };
	}

	window.iChart = { Model: Model, padding: padding, path: path };
})(window, document);
