// Fragment shader of coqlib's Renderer: the texel (premultiplied alpha) tinted by color,
// brightened by emph and faded by show.
precision mediump float;
uniform sampler2D tex;
uniform vec4 color;
uniform float show;
uniform float emph;
varying vec2 vUv;

void main() {
	vec4 texel = texture2D(tex, vUv);
	vec3 rgb = mix(texel.rgb * color.rgb, vec3(texel.a), 0.4 * emph);
	gl_FragColor = vec4(rgb, texel.a) * (color.a * show);
}
