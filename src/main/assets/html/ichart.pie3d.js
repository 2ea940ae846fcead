/*
 * 立体饼图：在 render 指定的元素里放一块画布，先画饼的侧面（厚度 yHeight），
 * 再画各扇形的饼面和文字；点中扇形时调用 sub_option.listeners.click(扇形, 事件, 图表)，
 * mutex 为真时被点中的扇形移出 increment 的距离。
 */
(function (iChart, document) {
	function shade(color, factor) {
		var n = parseInt(String(color).replace('#', ''), 16);
		var r = Math.round(((n >> 16) & 255) * (1 - factor));
		var g = Math.round(((n >> 8) & 255) * (1 - factor));
		var b = Math.round((n & 255) * (1 - factor));
		return 'rgb(' + r + ',' + g + ',' + b + ')';
	}

	function Pie3D(options) {
		iChart.Pie.call(this, options);
		var o = this.options;
		var holder = document.getElementById(o.render);
		this.canvas = document.createElement('canvas');
		this.canvas.width = o.width || 300;
		this.canvas.height = o.height || 200;
		if (holder) {
			holder.appendChild(this.canvas);
		}
		var chart = this;
		this.canvas.addEventListener('click', function (e) {
			var rect = chart.canvas.getBoundingClientRect();
			var index = chart.sliceAt(e.clientX - rect.left, e.clientY - rect.top);
			if (index < 0) {
				return;
			}
			if (o.mutex) {
				chart.active = chart.active === index ? -1 : index;
				chart.draw();
			}
			var click = chart.get('sub_option.listeners.click');
			if (click) {
				click(chart.slices[index], e, chart);
			}
		}, false);
	}
	Pie3D.prototype = Object.create(iChart.Pie.prototype);

	Pie3D.prototype.draw = function () {
		var o = this.options;
		var ctx = this.canvas.getContext && this.canvas.getContext('2d');
		if (!ctx) {
			return;
		}
		var major = this.get('sub_option.semi_major_axis');
		var minor = this.get('sub_option.semi_minor_axis');
		var depth = o.yHeight || 0;
		ctx.fillStyle = o.background_color || '#ffffff';
		ctx.fillRect(0, 0, this.canvas.width, this.canvas.height);
		if (o.shadow) {
			ctx.shadowColor = o.shadow_color || '#999999';
			ctx.shadowBlur = o.shadow_blur || 4;
		}
		var i, s, off;
		// 侧面：从底面往上一层层叠出厚度
		for (var h = depth; h > 0; h--) {
			for (i = 0; i < this.slices.length; i++) {
				s = this.slices[i];
				off = this.offsetOf(i);
				ctx.fillStyle = shade(s.get('color'), o.color_factor || 0.2);
				this.sector(ctx, s, off.x, off.y + h, major, minor);
			}
			ctx.shadowBlur = 0;
		}
		// 饼面和文字
		var label = this.get('sub_option.label') || {};
		ctx.font = (label.fontweight || 'normal') + ' ' + (label.fontsize || 12) + 'px sans-serif';
		ctx.textAlign = 'center';
		ctx.textBaseline = 'middle';
		for (i = 0; i < this.slices.length; i++) {
			s = this.slices[i];
			off = this.offsetOf(i);
			ctx.fillStyle = s.get('color');
			this.sector(ctx, s, off.x, off.y, major, minor);
			var middle = (s.start + s.end) / 2;
			ctx.fillStyle = label.color || '#000000';
			ctx.fillText(this.textOf(s), this.centerX + off.x + Math.cos(middle) * major * 0.6,
					this.centerY + off.y + Math.sin(middle) * minor * 0.6);
		}
	};

	Pie3D.prototype.sector = function (ctx, s, dx, dy, major, minor) {
		ctx.save();
		ctx.translate(this.centerX + dx, this.centerY + dy);
		ctx.scale(1, minor / major);
		ctx.beginPath();
		ctx.moveTo(0, 0);
		ctx.arc(0, 0, major, s.start, s.end, false);
		ctx.closePath();
		ctx.fill();
		ctx.restore();
	};

	iChart.Pie3D = Pie3D;
})(window.iChart, document);
