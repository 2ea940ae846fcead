/*
 * 饼图（平面部分）：按数据算出每个扇形的起止角度，饼面椭圆的长短半轴，
 * 点击位置落在哪个扇形，以及扇形上的文字。由 ichart.pie3d.js 画出立体的饼。
 */
(function (iChart) {
	var TWO_PI = Math.PI * 2;

	function Pie(options) {
		iChart.Model.call(this, options);
		var o = this.options;
		o.sub_option = o.sub_option || {};
		var pad = iChart.padding(o.padding);
		var ratio = Math.sin((o.zRotate || 90) * Math.PI / 180);
		var width = (o.width || 300) - pad.left - pad.right;
		var height = (o.height || 200) - pad.top - pad.bottom - (o.yHeight || 0);
		var major = Math.max(1, Math.min(width / 2, height / (2 * ratio)) - (o.increment || 0));
		this.pad = pad;
		this.ratio = ratio;
		this.centerX = pad.left + width / 2;
		this.centerY = pad.top + height / 2;
		this.set('sub_option.semi_major_axis', major);
		this.set('sub_option.semi_minor_axis', major * ratio);
		this.active = -1;
		this.slices = [];
		var data = o.data || [];
		var total = 0;
		for (var i = 0; i < data.length; i++) {
			total += Math.max(0, Number(data[i].value) || 0);
		}
		var start = (o.offset_angle || 0) * Math.PI / 180;
		for (var j = 0; j < data.length; j++) {
			var value = Math.max(0, Number(data[j].value) || 0);
			if (value === 0 || total === 0) {
				continue;
			}
			var slice = new iChart.Model(data[j]);
			slice.start = start;
			slice.end = start + TWO_PI * value / total;
			start = slice.end;
			this.slices.push(slice);
		}
	}
	Pie.prototype = Object.create(iChart.Model.prototype);

	/** 扇形中间角度方向上的偏移（被点中的扇形移出来） */
	Pie.prototype.offsetOf = function (index) {
		if (index !== this.active) {
			return { x: 0, y: 0 };
		}
		var s = this.slices[index];
		var middle = (s.start + s.end) / 2;
		var increment = this.options.increment || 0;
		return { x: Math.cos(middle) * increment, y: Math.sin(middle) * increment * this.ratio };
	};

	/** 画布上的点落在哪个扇形，没有则返回-1 */
	Pie.prototype.sliceAt = function (x, y) {
		var major = this.get('sub_option.semi_major_axis');
		for (var i = 0; i < this.slices.length; i++) {
			var off = this.offsetOf(i);
			var dx = x - this.centerX - off.x;
			var dy = (y - this.centerY - off.y) / this.ratio;
			if (dx * dx + dy * dy > major * major) {
				continue;
			}
			var angle = Math.atan2(dy, dx);
			var s = this.slices[i];
			while (angle < s.start) {
				angle += TWO_PI;
			}
			if (angle < s.end) {
				return i;
			}
		}
		return -1;
	};

	/** 扇形上显示的文字：sub_option.listeners.parseText，否则是数值 */
	Pie.prototype.textOf = function (slice) {
		var parse = this.get('sub_option.listeners.parseText');
		return parse ? parse(slice, slice.get('name')) : String(slice.get('value'));
	};

	iChart.Pie = Pie;
})(window.iChart);
