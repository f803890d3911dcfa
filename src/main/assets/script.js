<script type="text/javascript">
// Marks a tapped part reference of the schematic.
document.addEventListener('click', function (event) {
    var target = event.target;
    if (target && target.getAttribute && (target.getAttribute('class') || '').indexOf('svg-text-class-Ref') === 0) {
        var marked = document.querySelectorAll('.svg-text-class-Ref.selected');
        for (var i = 0; i < marked.length; i++) {
            marked[i].setAttribute('class', 'svg-text-class-Ref');
        }
        target.setAttribute('class', 'svg-text-class-Ref selected');
    }
});
</script>
